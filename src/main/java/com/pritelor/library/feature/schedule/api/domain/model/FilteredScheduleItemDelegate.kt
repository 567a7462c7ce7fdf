package com.pritelor.library.feature.schedule.api.domain.model

/**
 * Wraps a rejected item, keeping its identifier and day.
 */
data class FilteredScheduleItemDelegate(override val item: ScheduleItem) : FilteredScheduleItem,
    ScheduleItem by item
