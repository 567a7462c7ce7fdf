/*
 * Adapts a flow of actions into a flow of Reactive requests. Collecting it collects the source
 * through a ReactiveActionsCollector, so nothing runs until collection, and each collection
 * collects the source again.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReactiveActionsFlow(
    private val flow: Flow<ActionModel>,
    private val actionsUseCase: ActionsUseCase<*>
) : Flow<ActionsUseCase.Request.Reactive> {

    override suspend fun collect(collector: FlowCollector<ActionsUseCase.Request.Reactive>) {
        flow.collect(ReactiveActionsCollector(collector, actionsUseCase))
    }

}
