/*
 * Wires the share action into the actions framework by handing out its type, a data source, an
 * invoke use case, a view adapter and a take-over renderer. The source decides each object's
 * initial state, the use case toggles that state when the action is invoked, and the take-over
 * renderer runs the actual sharing once the state reads Invoked. The context and component given
 * to the constructor are passed into the view parts.
 */
package com.pritelor.share.action

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.share.ShareComponent
import com.pritelor.share.action.data.ShareActionModel
import com.pritelor.share.action.data.ShareActionSource
import com.pritelor.share.action.domain.ShareActionInvokeUseCase
import com.pritelor.share.action.view.ShareActionTakeOverRender
import com.pritelor.share.action.view.ShareActionViewAdapter

class ShareActionProvider(
    private val context: Context,
    private val shareComponent: ShareComponent
) : ActionProvider<ShareActionModel> {

    private val actionType = ShareActionType

    override val type: ActionType get() = actionType

    /**
     * Each read of this property builds a new source, so callers share no instance between reads.
     */
    override val source: ActionSource<ShareActionModel> get() {
        return ShareActionSource()
    }

    override val invokeUseCase: ActionInvokeUseCase<ShareActionModel> get() {
        return ShareActionInvokeUseCase()
    }

    /**
     * A fresh adapter and a fresh share-semantics object from the component are created on every
     * access.
     */
    override val viewAdapter: ActionViewAdapter<ShareActionModel> get() {
        return ShareActionViewAdapter(context, shareComponent.createShareSemantics())
    }

    override val takeOverRender: ActionTakeOverRender<ShareActionModel> get() {
        return ShareActionTakeOverRender(context, shareComponent)
    }
}
