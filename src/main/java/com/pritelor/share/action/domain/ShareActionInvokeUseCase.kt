/*
 * Toggles a share action's state when it is invoked and emits the result as a single-item
 * observable.
 */
package com.pritelor.share.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.share.action.data.ShareActionModel
import io.reactivex.Observable

class ShareActionInvokeUseCase : ActionInvokeUseCase<ShareActionModel> {

    override fun invoke(action: ShareActionModel): Observable<ShareActionModel> {
        // Loaded becomes Invoked and Invoked becomes Loaded; Loading and Empty pass through
        // unchanged, so a copy with the same state is emitted.
        val state = when (action.state) {
            ShareActionModel.State.Loaded -> ShareActionModel.State.Invoked
            ShareActionModel.State.Invoked -> ShareActionModel.State.Loaded
            else -> action.state
        }
        return Observable.just(action.copy(state = state))
    }
}
