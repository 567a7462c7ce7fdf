/*
 * Category filter tagged with the nested filter type. Matching and the default value are
 * inherited, and subclasses still supply the name.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable

abstract class NestedCategoryFilter(title: String, sourceData: Observable<List<FilterTreeItem>>, categoryType: ObjectType) : CategoryFilter(title, sourceData, categoryType) {
    override val type = FilterType.NestedCategoryFilterType
}
