/*
 * Describes a schedule session of the invite kind. venue, pictureUrl and subtitle are additions
 * not declared by the interface. When not given, actions, extraData, pictureUrl, subtitle and
 * timeDisplay start as null.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * Copying rather than mutating keeps shared instances unchanged, as for the other session items.
 */
data class DefaultScheduleInviteSessionItem(
    override val identifier: ObjectIdentifier,
    override val title: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val venue: String?,
    override val categoryIds: List<ObjectIdentifier>,
    override val actions: Map<ActionType, ActionModel>? = null,
    val extraData: Map<String, Any>? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    override val timeDisplay: String? = null
) : ScheduleInviteSessionItem {

    /**
     * The copy gets the new actions and keeps extraData and every other field as they were.
     */
    override fun withActions(map: Map<ActionType, ActionModel>): ActionCloneable = copy(actions = map)

    /**
     * Unlike withActions, this takes a nullable map, so passing null clears the extra data in the
     * copy.
     */
    override fun withExtraData(map: Map<String, Any>?): ExtraDataClonable = copy(extraData = map)
}
