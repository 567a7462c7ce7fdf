/*
 * Adapts a flow of actions into a flow of Invocation requests. Collecting it collects the source
 * through an InvocationActionsCollector, so nothing runs until collection, and each collection
 * collects the source again.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InvocationActionsFlow(
    private val flow: Flow<ActionModel>,
    private val actionsUseCase: ActionsUseCase<*>
) : Flow<ActionsUseCase.Request.Invocation> {

    override suspend fun collect(collector: FlowCollector<ActionsUseCase.Request.Invocation>) {
        flow.collect(InvocationActionsCollector(collector, actionsUseCase))
    }

}
