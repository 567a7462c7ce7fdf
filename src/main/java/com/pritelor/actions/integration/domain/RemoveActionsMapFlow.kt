/*
 * Wraps each set of object ids from the upstream flow in a Removed request, one for one and in
 * order.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.collect
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsMapFlow(
    private val flow: Flow<Set<ObjectIdentifier>>
) : Flow<ActionsUseCase.Request.Removed> {

    override suspend fun collect(collector: FlowCollector<ActionsUseCase.Request.Removed>) {
        // Empty sets are wrapped as well, since this flow does no filtering of its own.
        flow.collect { ids ->
            collector.emit(ActionsUseCase.Request.Removed(ids))
        }
    }
}
