/*
 * Section header model for one Today list day, holding its title and day; the day serves as both
 * the section time and its list key.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import java.time.ZonedDateTime

data class TodayListSectionVM(
    val title: String,
    val day: ZonedDateTime
) : ScheduleSectionViewModel {

    private val cachedDay = day

    override val time: ZonedDateTime
        get() = day

    override val key: Any
        get() = cachedDay

}
