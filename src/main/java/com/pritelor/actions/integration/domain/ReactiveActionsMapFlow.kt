/*
 * Turns a flow of ActionModel values into a flow of reactive requests by collecting the upstream
 * with a ReactiveActionsCollector that holds the downstream collector and actionsUseCase.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReactiveActionsMapFlow(
    private val flow: Flow<ActionModel>, internal val actionsUseCase: ActionsUseCase<*>
) : Flow<ActionsUseCase.Request.Reactive> {

    override suspend fun collect(collector: FlowCollector<ActionsUseCase.Request.Reactive>) {
        // A new ReactiveActionsCollector is built on each collect call, so every subscriber gets
        // its own wrapper.
        flow.collect(ReactiveActionsCollector(collector, actionsUseCase))
    }
}
