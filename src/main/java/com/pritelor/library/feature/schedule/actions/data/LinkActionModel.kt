/*
 * Value for one object's link action; url stays null while no link is set, and isOpening defaults
 * to false.
 */
package com.pritelor.library.feature.schedule.actions.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.actions.LinkActionType

data class LinkActionModel(
    override val identifier: ObjectIdentifier,
    override val type: LinkActionType,
    val url: String? = null,
    val isOpening: Boolean = false
) : ActionModel
