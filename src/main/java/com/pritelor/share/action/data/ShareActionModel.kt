/*
 * Immutable model pairing an object identifier with its share state; its type is always
 * ShareActionType.
 */
package com.pritelor.share.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.share.action.ShareActionType

data class ShareActionModel(
    override val identifier: ObjectIdentifier,
    val state: State
) : ActionModel {

    /**
     * Loading is the placeholder state; the invoke use case flips between Loaded and Invoked.
     */
    enum class State {
        Loading, Loaded, Invoked, Empty
    }

    override val type: ActionType = ShareActionType
}
