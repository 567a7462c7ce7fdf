/*
 * Builds the session filter set for the schedule on top of AbstractFiltersUseCase. One shared
 * stream of non-private session items feeds both the filterable list and the temporal filter, so
 * the dates offered and the items filtered come from the same emission. The venue and session
 * category filters draw on their own category use cases. The predicate from the base class is
 * narrowed to session items.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.domain.AbstractFiltersUseCase
import com.pritelor.library.feature.filters.domain.Filter
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.weakLazy
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

/**
 * The [AbstractFiltersUseCase] for Sessions
 *
 * This can be [override] to add additional filtering options
 */
open class SessionFiltersUseCase(
    filterId: String,
    protected open val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    protected open val allSessionCategoriesUseCase: AllSessionCategoriesUseCase,
    protected open val allVenueCategoriesUseCase: AllVenueCategoriesUseCase,
    protected open val semantics: ScheduleSemantics
) : AbstractFiltersUseCase(filterId) {

    // Only non-private sessions, shared between all subscribers
    private val allItems: Observable<List<TemporalScheduleItem>> by weakLazy {
        // replay(1).refCount() keeps a single upstream subscription while anyone listens and hands
        // the latest list to late subscribers. When the last subscriber disposes, upstream is
        // dropped and is subscribed again on the next subscribe.
        allTemporalItemsUseCase.observeItems()
            .map { items ->
                items.filter { it is ScheduleSessionItem && it !is SchedulePrivateSessionItem }
            }
            .replay(1)
            .refCount()
    }

    override fun createPredicate(
        currentValues: List<*>
    ): (Filterable) -> Boolean {
        val predicate = super.createPredicate(currentValues)

        // The base predicate runs first. The type check then rejects any Filterable that is not a
        // ScheduleSessionItem, even when every filter passes.
        return { filterable -> predicate(filterable) && filterable is ScheduleSessionItem }
    }

    override fun observeFilterables(): Observable<List<Filterable>> {
        return allItems.cast()
    }

    protected override fun createFilters(): List<Filter<*, *>> {
        return listOf(
            SessionTemporalFilter(semantics, allItems),
            VenueCategoryFilter(semantics, allVenueCategoriesUseCase),
            SessionCategoryFilter(semantics, allSessionCategoriesUseCase)
        )
    }
}
