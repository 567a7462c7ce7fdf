package com.pritelor.library.feature.schedule.api.domain.model

/**
 * An item that a filter has rejected. It stays in the list (so augmenters can still see it), but
 * it is not shown.
 */
interface FilteredScheduleItem : ScheduleItem {
    val item: ScheduleItem
}
