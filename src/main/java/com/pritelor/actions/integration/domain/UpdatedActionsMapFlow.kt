/*
 * Wraps a flow of identifier sets and turns each set, empty ones included, into one
 * ActionsUseCase.Request.Changed carrying it.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class UpdatedActionsMapFlow(
    private val flow: Flow<Set<ObjectIdentifier>>
) : Flow<ActionsUseCase.Request.Changed> {
    /**
     * Each call re-collects the wrapped flow from the start, emitting inline.
     */
    override suspend fun collect(collector: FlowCollector<ActionsUseCase.Request.Changed>) {
        flow.collect { ids ->
            collector.emit(ActionsUseCase.Request.Changed(ids))
        }
    }
}
