package com.pritelor.actions.integration.domain

import com.pritelor.actions.integration.domain.ActionsUseCase.Diff
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier

internal class DiffMerger {

    /**
     * Example: state ids {a,b} and items {b,c} give added {c}, removed {a}, updated {b}.
     */
    suspend fun createState(
        state: Diff<ObjectIdentifier>,
        items: Map<ObjectIdentifier, Identifiable>
    ): Diff<ObjectIdentifier> {
        val stateIds = state.itemIds
        val newIds = items.keys

        return Diff(
            addedOrUpdated = items,
            added = newIds subtract stateIds,
            removed = stateIds subtract newIds,
            updated = newIds.intersect(stateIds)
        )
    }

}
