/*
 * Keeps only the non-empty sets of object ids from the upstream flow and passes them on unchanged.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.collect
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsFilterFlow(
    private val flow: Flow<Set<ObjectIdentifier>>
) : Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        // An empty set is skipped without ending collection, and the kept sets stay in upstream
        // order.
        flow.collect { if (it.isNotEmpty()) collector.emit(it) }
    }
}
