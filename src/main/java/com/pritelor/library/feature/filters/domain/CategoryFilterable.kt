/*
 * Filterable item carrying the object identifiers that category filters match against.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.filters.api.domain.Filterable

interface CategoryFilterable : Filterable {
    val objectIdentifiers: List<ObjectIdentifier>
}
