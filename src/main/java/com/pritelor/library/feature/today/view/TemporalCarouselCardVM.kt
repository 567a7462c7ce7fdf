/*
 * Holds a time-based carousel card's visible and spoken time, body text, optional actions and the
 * optional uri its click opens.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

data class TemporalCarouselCardVM(
    override val id: ObjectIdentifier,
    val time: Pair<String, String>,
    val body: String,
    val actions: Map<ActionType, ActionModel>?,
    val uri: Uri?,
) : CarouselCardVM
