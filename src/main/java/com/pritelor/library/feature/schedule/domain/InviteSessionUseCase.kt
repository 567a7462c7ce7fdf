/*
 * Supplies invite sessions as temporal schedule items. It converts each invite session from the
 * repository with the transformer and exposes the result as an Observable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class InviteSessionUseCase(
    protected open val repository: ScheduleRepository,
    protected open val transformer: ScheduleInviteSessionTransformer) : TemporalItemsUseCase {

    override fun observeItems() : Observable<List<TemporalScheduleItem>> {
        // The list is mapped element by element, so an empty repository result gives an empty item
        // list.
        return repository.getInviteSessions()
            .map { session -> session.map { transformer.transformSession(it) } }
            .toObservable()
            .cast<List<TemporalScheduleItem>>()
    }

}
