/*
 * Represents a day as a schedule section, using that day as both its key and its time.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

internal data class DaySectionViewModel(
        private val day: ZonedDateTime
) : ScheduleSectionViewModel {
    override val key: Any = day
    override val time: ZonedDateTime = day
}
