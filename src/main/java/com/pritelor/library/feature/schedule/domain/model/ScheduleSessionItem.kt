/*
 * Shared session contract that adapts schedule items to filtering: name is served from title,
 * filter identifiers from categoryIds, and actions from a nullable map.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.filters.domain.CategoryFilterable
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

/**
 * getActionsByType turns null actions into an empty map, so action filters never receive null.
 */
interface ScheduleSessionItem : TemporalScheduleItem, ActionCloneable, ExtraDataClonable, CategoryFilterable,
    ActionFilterable {
    val timeDisplay: String?

    val title: String
    /**
     * Both name and title read the same value, so implementers supply only title.
     */
    override val name: String
        get() = title

    /**
     * The session's categories; CategoryFilter matches them as objectIdentifiers.
     */
    val categoryIds: List<ObjectIdentifier>

    override val objectIdentifiers: List<ObjectIdentifier>
        get() = categoryIds

    /**
     * Null until the actions use case has set them.
     */
    val actions: Map<ActionType, ActionModel>?

    override fun getActionsByType(): Map<ActionType, ActionModel> = actions ?: emptyMap()
}
