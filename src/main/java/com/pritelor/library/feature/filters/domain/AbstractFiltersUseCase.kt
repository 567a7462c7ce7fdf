/*
 * Builds one combined item predicate from filters supplied by a subclass and values held in a
 * repository. getUniqueFilters calls createFilters anew on each use and keeps the first filter per
 * name. The emitted value list is matched to filters by position, so createPredicate relies on
 * that list following the getUniqueFilters order.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.data.DefaultFilterRepository
import com.pritelor.library.feature.filters.data.FilterRepository
import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

abstract class AbstractFiltersUseCase(
        override val filterId: String,
        protected open val filterRepo: FilterRepository = DefaultFilterRepository(filterId)
) : FiltersUseCase {
    override fun setValues(values: List<FilterValue<*>>) = filterRepo.setValues(values)

    override fun observePredicate(): Observable<(Filterable) -> Boolean> {
        return allValues().map { createPredicate(it) }
    }

    override fun allValues(): Observable<List<*>> {
        // Hands the repository each filter's name and default value, and suppresses repeated equal
        // lists.
        return filterRepo.getValues(getUniqueFilters()
                .map { FilterValue(it.name, it.value) }).distinctUntilChanged()
    }

    override fun getUniqueFilters(): List<Filter<*, *>> {
        return createFilters().distinctBy { it.name }
    }

    override fun hasValueChanges(): Observable<Boolean> {
        // Emits true while the current values differ from the filters' defaults, compared in
        // order.
        return allValues().map { it != getUniqueFilters().map { it.value } }
    }

    override fun createPredicate(currentValues: List<*>): (Filterable) -> Boolean {
        return getUniqueFilters()
                .mapIndexed { index, filter -> filter.createPredicate(currentValues[index]) }
                .reduce { acc, function -> { filterable -> acc(filterable) && function(filterable) } }
    }

    override fun allSourceData(): Observable<List<*>> {
        // Emits only after every filter's source has emitted, then again on each change.
        return Observable.combineLatest(getUniqueFilters().map { it.sourceData }) { it.toList() }
    }

    protected abstract fun createFilters(): List<Filter<*, *>>
}
