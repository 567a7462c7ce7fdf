/*
 * Routes an action to the invoke use case registered for its type.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import io.reactivex.Observable

open class ActionInvocationUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    /**
     * A missing registry entry or use case, or one that is not an ActionInvokeUseCase, yields the
     * same IllegalArgumentException error stream.
     */
    open fun invoke(action: ActionModel): Observable<ActionModel> = actionsRegistry[action.type]
        ?.invokeUseCase
        ?.let { it as? ActionInvokeUseCase<ActionModel> }
        ?.invoke(action)
        ?: Observable.error(IllegalArgumentException("Unknown action"))

}
