/*
 * Observes all sessions from the repository and maps each emitted list through the session
 * transformer into schedule items, then exposes the stream as an observable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository

import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class AllSessionUseCase(
  protected open val repository: ScheduleRepository,
  protected open val transformer: ScheduleSessionTransformer
) : TemporalItemsUseCase {
  /**
   * The cast widens the transformed list to the TemporalScheduleItem list type that the interface
   * returns.
   */
  override fun observeItems(): Observable<List<TemporalScheduleItem>> =
      repository.getAllSessions()
          .map { events ->
            events.map { event ->
              transformer.toScheduleSessionItem(event)
            }
          }.toObservable()
          .cast<List<TemporalScheduleItem>>()
}
