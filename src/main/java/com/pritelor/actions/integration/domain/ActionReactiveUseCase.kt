/*
 * Merges the update streams from the sources of the requested, registered action types.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import io.reactivex.Observable

open class ActionReactiveUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    open fun getUpdates(actionTypes: Set<ActionType>): Observable<ActionModel> {
        // An error from any source ends the merged stream, which completes only after every source
        // completes.
        return Observable.fromIterable(actionTypes.mapNotNull { actionsRegistry[it]?.source })
            .flatMap { it.getUpdates() }
    }

}
