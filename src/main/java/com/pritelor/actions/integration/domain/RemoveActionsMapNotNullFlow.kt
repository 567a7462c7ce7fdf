@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.collect
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoveActionsMapNotNullFlow(
    private val flow: Flow<ActionsUseCase.Diff>
) : Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        // A diff with null removedIds is skipped; return@collect ends only this element, not
        // collection.
        flow.collect { diff: ActionsUseCase.Diff ->
            collector.emit(diff.removedIds ?: return@collect)
        }
    }
}
