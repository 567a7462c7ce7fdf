/*
 * Describes a timed schedule item placed under a section, with a title, an optional subtitle and
 * description, start and end times, and actions keyed by type.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import java.time.ZonedDateTime

interface TemporalItemViewModel : ScheduleViewModel {
    /**
     * By default an item shares its section's time rather than its own start time.
     */
    override val time: ZonedDateTime? get() = section.time
    val section: ScheduleSectionViewModel
    val details: Map<String, Any>?

    val title: String
    val subtitle: String? get() = null
    val description: String? get() = null

    val startTime: ZonedDateTime?
    val endTime: ZonedDateTime?

    val actions: Map<ActionType, ActionModel>

    /**
     * Reports differences from the given item as a map from field name to value, or null.
     */
    fun getChangesFrom(item: TemporalItemViewModel): Map<String, Any?>?

    companion object
}
