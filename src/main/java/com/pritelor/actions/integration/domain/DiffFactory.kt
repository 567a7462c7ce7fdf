/*
 * Builds the first Diff for a set of items, where every key counts as both present and added, and
 * no ids are changed or removed.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.integration.domain.ActionsUseCase.Diff
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier

internal object DiffFactory {

    operator fun invoke(items: Map<ObjectIdentifier, Identifiable>): Diff {
        return Diff(
            itemIds = items.keys,
            addedIds = items.keys,
            changedIds = null,
            removedIds = null
        )
    }

}
