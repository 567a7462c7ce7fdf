/*
 * For one object, gathers the unset action reported by the registered source of each requested
 * action type into a single list.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.Single

open class ActionDefaultUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    open fun getDefaultActions(
        actionTypes: Set<ActionType>,
        objectIdentifier: ObjectIdentifier
    ): Single<List<ActionModel>> {
        // Types with no registry entry or no source are skipped, and an empty set gives an empty
        // list.
        return Observable.fromIterable(actionTypes.mapNotNull { actionsRegistry[it]?.source })
            .map { it.getUnsetAction(objectIdentifier) }
            .toList()
    }
}
