/*
 * Adapts the meeting repository's stream into the schedule's temporal item stream: each list of
 * meetings the repository emits is mapped, element by element, through the transformer into
 * schedule items.
 */
package com.pritelor.library.feature.meetings.domain

import com.pritelor.library.feature.meetings.data.MeetingRepository
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import io.reactivex.Observable

open class AllMeetingsUseCase(
        protected open val repository: MeetingRepository,
        protected open val transformer: ScheduleMeetingTransformer
) : TemporalItemsUseCase {

    override fun observeItems(): Observable<List<TemporalScheduleItem>> {
        // The cast only re-types the list of meeting items as the interface's element type.
        return repository.observeMeetings().map { meetings ->
            meetings.map { transformer.toScheduleItem(it) }
        }.cast(List::class.java) as Observable<List<TemporalScheduleItem>>
    }
}
