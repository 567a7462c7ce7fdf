/*
 * A schedule entry for a gap, making time non-null and adding start, stop and a session count.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

interface ScheduleGapViewModel : ScheduleViewModel {
    override val time: ZonedDateTime
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
    val sessionCount: Int
}
