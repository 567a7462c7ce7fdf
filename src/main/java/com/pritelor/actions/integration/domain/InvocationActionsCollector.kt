/*
 * Wraps each emitted action in an Invocation request stamped with the use case's nanoTime at
 * emission, and passes it to the downstream collector.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import kotlinx.coroutines.flow.FlowCollector

internal class InvocationActionsCollector(
    private val collector: FlowCollector<ActionsUseCase.Request.Invocation>,
    private val actionsUseCase: ActionsUseCase<*>
) : FlowCollector<ActionModel> {

    override suspend fun emit(value: ActionModel) {
        collector.emit(ActionsUseCase.Request.Invocation(actionsUseCase.nanoTime(), value))
    }

}
