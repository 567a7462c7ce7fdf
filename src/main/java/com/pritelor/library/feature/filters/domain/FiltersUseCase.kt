/*
 * Contract for a filter set named by filterId. It stores values, exposes current values, source
 * data and change state, and turns a positional value list into one item predicate.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

interface FiltersUseCase {
    val filterId: String

    fun observePredicate(): Observable<(Filterable) -> Boolean>
    fun createPredicate(currentValues: List<*>): (Filterable) -> Boolean
    fun setValues(values: List<FilterValue<*>>)

    fun observeFilterables(): Observable<List<Filterable>>

    fun allValues(): Observable<List<*>>
    fun allSourceData(): Observable<List<*>>

    fun getUniqueFilters(): List<Filter<*, *>>
    fun hasValueChanges(): Observable<Boolean>
}
