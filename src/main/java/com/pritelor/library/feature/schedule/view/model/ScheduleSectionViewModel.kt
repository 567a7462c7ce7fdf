/*
 * Marks schedule entries that act as section headers; unless overridden, they carry no time.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

interface ScheduleSectionViewModel : ScheduleViewModel {
    override val time: ZonedDateTime? get() = null
}
