/*
 * Loads the sessions that match a filter from the repository and turns each one into a schedule
 * item through the transformer. The items are then sorted with an overridable comparator.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Observable
import java.util.Comparator
import java.util.Locale
import kotlin.comparisons.compareBy

/**
 * Loads filtered sessions from the [repository] as schedule items sorted by [comparator].
 */
open class DefaultFilteredSessionsUseCase(
    protected open val repository: ScheduleRepository,
    protected open val transformer: ScheduleSessionTransformer
) {

    /**
     * Orders items by start time and breaks ties by name, lowercased in the default locale. For
     * example, "b" and "A" at the same start sort as "A", then "b".
     */
    protected open fun comparator(): Comparator<TemporalScheduleItem> = compareBy(
        {
            it.timeStart
        },
        {
            it.name.lowercase(Locale.getDefault())
        })

    /**
     * Sorting happens after transformation, so the comparator sees the transformed items. The
     * final cast only changes the static type of the stream.
     */
    open fun filteredSessions(filter: SessionsFilter): Observable<List<TemporalScheduleItem>> {
        return repository.getFilteredSessions(filter).map { list ->
            list.map {
                transformer.toScheduleSessionItem(it)
            }
        }.map { items ->
            items.sortedWith(comparator())
        }.toObservable().cast(List::class.java) as Observable<List<TemporalScheduleItem>>
    }
}
