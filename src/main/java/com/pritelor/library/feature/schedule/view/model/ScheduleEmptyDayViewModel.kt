/*
 * A schedule entry for a day without sessions, carrying a title and subtitle.
 */
package com.pritelor.library.feature.schedule.view.model

interface ScheduleEmptyDayViewModel : ScheduleViewModel {
    val title: String
    val subtitle: String
}
