/*
 * Merges the item lists from every temporal items use case into one list sorted by start time and
 * then by lowercase name. Whenever any source emits again, the combined list is rebuilt and
 * re-sorted.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.Observable
import java.util.Comparator
import kotlin.comparisons.compareBy

/**
 * The default [AllTemporalItemsUseCase]
 */
open class DefaultAllTemporalItemsUseCase(allTemporalItemUseCases: List<TemporalItemsUseCase>) :
    AllTemporalItemsUseCase {

    private val useCases = allTemporalItemUseCases

    override fun observeItems(): Observable<List<TemporalScheduleItem>> {
        val allItems = useCases.map { it.observeItems() }
        // combineLatest emits nothing until every source has emitted at least once, so one silent
        // source holds back the whole list.
        return Observable.combineLatest(allItems) {
            it.toList()
        }.cast(List::class.java).map { lists ->
            lists.flatMap { it as List<TemporalScheduleItem> }
                .sortedWith(comparator())
        }
    }

    /**
     * For example, two items starting at the same time named "beta" and "Alpha" sort as "Alpha",
     * then "beta".
     */
    protected open fun comparator(): Comparator<TemporalScheduleItem> =
        compareBy({ it.timeStart }, { it.name.lowercase() })
}
