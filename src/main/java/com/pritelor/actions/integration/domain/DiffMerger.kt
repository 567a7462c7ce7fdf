/*
 * Compares a previous Diff's item ids with a new item map and builds the next Diff from the two
 * sets.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.integration.domain.ActionsUseCase.Diff
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier

internal class DiffMerger {

    suspend fun createState(
        state: Diff,
        items: Map<ObjectIdentifier, Identifiable>
    ): Diff {
        val stateIds = state.itemIds.orEmpty()
        val newIds = items.keys

        // For example, state ids {a,b} and item keys {b,c} give added {c}, removed {a} and changed
        // {b}. Null prior ids count as empty.
        return Diff(
            itemIds = items.keys,
            addedIds = newIds subtract stateIds,
            removedIds = stateIds subtract newIds,
            changedIds = newIds.intersect(stateIds)
        )
    }

}
