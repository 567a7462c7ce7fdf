/*
 * Wraps a flow of identifier sets and passes each non-empty set unchanged to the collector, so
 * empty updates never reach downstream.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class UpdatedActionsFilterFlow(
    private val flow: Flow<Set<ObjectIdentifier>>
) : Flow<Set<ObjectIdentifier>> {
    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        // Emits inline, so upstream suspends until each emit returns.
        flow.collect { updated ->
            if (updated.isNotEmpty()) collector.emit(updated)
        }
    }
}
