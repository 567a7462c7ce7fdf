/*
 * Describes an empty schedule day with a title and subtitle, keyed by a wrapper around its
 * possibly null day.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

data class DefaultScheduleEmptyDayViewModel(
        override val title: String,
        override val subtitle: String,
        private val day: ZonedDateTime?
) : ScheduleEmptyDayViewModel {
    private val emptyDayId: EmptyDayId = EmptyDayId(day)

    override val time: ZonedDateTime? = day
    override val key: EmptyDayId = emptyDayId

    /**
     * Two ids are equal whenever their days are equal, including when both are null.
     */
    data class EmptyDayId(val day: ZonedDateTime?)
}
