/*
 * Filters items by category. An item passes when any of its identifiers of the configured object
 * type has an id in the current value list. The default value is an empty list, so by default
 * every item passes.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.filters.api.domain.Filterable
import io.reactivex.Observable

abstract class CategoryFilter(override val title: String, override val sourceData: Observable<List<FilterTreeItem>>, protected open val categoryType: ObjectType) : Filter<List<FilterTreeItem>, List<ObjectIdentifier>> {

    override fun createPredicate(currentValue: Any?): (Filterable) -> Boolean {
        return { item ->
            // Only a non-empty list of category ids narrows the result; anything else lets every item pass
            if (item is CategoryFilterable &&
                    currentValue is List<*> &&
                    !currentValue.any { it !is String } &&
                    currentValue.isNotEmpty()) {
                // Example: identifiers of this type with ids a and b, checked against the value
                // [b, c], share b, so the item passes.
                item.objectIdentifiers
                        .filter { it.objectType == categoryType }
                        .map { it.id }
                        .intersect(currentValue)
                        .size > 0
            } else {
                true
            }
        }
    }

    /**
     * The getter builds a new empty list on each read.
     */
    override val value: List<ObjectIdentifier>
        get() = arrayListOf()
}
