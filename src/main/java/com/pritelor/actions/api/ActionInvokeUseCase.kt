package com.pritelor.actions.api

import io.reactivex.Observable

/**
 * Performs an action, emitting the action's states while it runs.
 */
interface ActionInvokeUseCase<M : ActionModel> {
    fun invoke(action: M): Observable<M>
}
