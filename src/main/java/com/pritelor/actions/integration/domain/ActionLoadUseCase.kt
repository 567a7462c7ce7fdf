/*
 * Loads actions for the given objects from the source of each registered action type among those
 * requested.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

open class ActionLoadUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    open fun getActions(
        actionTypes: Set<ActionType>,
        objectIdentifiers: List<ObjectIdentifier>
    ): Observable<List<ActionModel>> {
        // flatMap merges the sources, so each emission is one source's list rather than a combined
        // list, and emissions from different sources may interleave.
        return Observable.fromIterable(actionTypes.mapNotNull { actionsRegistry[it]?.source })
            .flatMap { source ->
                // A failing source contributes an empty list instead of failing the whole stream
                source.getActions(objectIdentifiers)
                    .map<List<ActionModel>> { it }
                    .onErrorReturnItem(emptyList())
            }
    }

}
