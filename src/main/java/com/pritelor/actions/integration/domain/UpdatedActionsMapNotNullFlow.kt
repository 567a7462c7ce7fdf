@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class UpdatedActionsMapNotNullFlow(
    private val flow: Flow<ActionsUseCase.Diff>
) : Flow<Set<ObjectIdentifier>> {
    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        // Diffs whose changedIds is null are skipped; a non-null set is forwarded as is, even
        // when empty.
        flow.collect { diff ->
            val set = diff.changedIds ?: return@collect
            collector.emit(set)
        }
    }
}
