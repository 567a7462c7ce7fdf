/*
 * Supplies private sessions as temporal schedule items. It converts each private session from the
 * repository into a private session item with the transformer and exposes the list as an
 * Observable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class PrivateSessionUseCase(
    protected open val repository: ScheduleRepository,
    protected open val transformer: SchedulePrivateSessionTransformer) : TemporalItemsUseCase {

    override fun observeItems(): Observable<List<TemporalScheduleItem>> {
        // Each list is converted element by element, so the output matches the repository's order
        // and size.
        return repository.getPrivateSessions()
            .map { session -> session.map { transformer.toPrivateSessionItem(it) } }
            .toObservable()
            .cast<List<TemporalScheduleItem>>()
    }

}
