/*
 * Indexes items by identifier; when two items share one, the later item in the list wins.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier

internal class DiffItemsMapper {

    suspend operator fun invoke(items: List<Identifiable>): Map<ObjectIdentifier, Identifiable> {
        return items.associateBy { it.identifier }
    }

}
