/*
 * Holds a session carousel card's visible and spoken time, body text and optional actions; its id
 * becomes the deep link serial.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

data class SessionCarouselCardVM(
    override val id: ObjectIdentifier,
    val time: Pair<String, String>,
    val body: String,
    val actions: Map<ActionType, ActionModel>?,
) : CarouselCardVM
