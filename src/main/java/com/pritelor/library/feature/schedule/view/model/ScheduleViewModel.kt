/*
 * Base contract for every schedule entry: an optional time and a key of any type.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

interface ScheduleViewModel {
    val time: ZonedDateTime?
    val key: Any
}
