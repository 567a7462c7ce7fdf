/*
 * Builds the carousel's session list as a flow. An Rx chain adds extra data and actions to all
 * temporal items, runs the agenda filter and keeps only the unfiltered temporal items. That chain
 * is bridged into a coroutine flow and combined with the time flow, and currentAndNext picks the
 * items to show for each agenda and time pair.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.reactive.asFlow
import io.reactivex.BackpressureStrategy
import java.time.ZonedDateTime

/**
 * The sessions of the user's agenda for the carousel: the ones on now, and the next ones (those
 * starting at the first start time after now, on the same day).
 */
open class TodayCarouselSessionsUseCase(
    private val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    private val extraDataUseCase: ExtraDataUseCase,
    private val actionActivePredicates: () -> Set<ActionActivePredicate>,
    private val currentTimeFlow: CurrentTimeFlow,
) {

    /**
     * The predicates provider is called once, while the chain is built, so predicates that change
     * later only apply to a chain built by a new call.
     */
    open fun getSessions(actionsUseCase: ActionsUseCase<TemporalScheduleItem>): Flow<List<TemporalScheduleItem>> {
        // Only items of the agenda are kept: the agenda filter wraps the others as filtered.
        val agenda = allTemporalItemsUseCase.observeItems()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .map { it as List<ScheduleItem> }
            .compose(MyAgendaScheduleListFilter(actionActivePredicates()))
            .map { items -> items.filter { it !is FilteredScheduleItem }.filterIsInstance<TemporalScheduleItem>() }
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()

        // combine emits nothing until both the agenda and the clock have emitted once, then
        // recomputes when either changes; distinctUntilChanged drops a minute tick that leaves the
        // list equal.
        return agenda
            .combine(currentTimeFlow.timeFlow()) { items, now -> currentAndNext(items, now) }
            .distinctUntilChanged()
    }

    protected open fun currentAndNext(items: List<TemporalScheduleItem>, now: ZonedDateTime): List<TemporalScheduleItem> {
        // Start is inclusive and stop is exclusive: at 10:00 an item from 10:00 to 11:00 is
        // current, while one from 9:00 to 10:00 is not.
        val current = items.filter { !it.timeStart.isAfter(now) && it.timeStop.isAfter(now) }
        // Only starts after now that fall on the same calendar date, read in the start's own zone,
        // qualify: at 23:30 an item starting at 00:15 the next day gives no next.
        val nextStart = items
            .map { it.timeStart }
            .filter { it.isAfter(now) && it.toLocalDate() == now.withZoneSameInstant(it.zone).toLocalDate() }
            .minOrNull()
        // isEqual compares instants, so every item starting at that moment is kept, whatever zone
        // its start carries.
        val next = nextStart?.let { start -> items.filter { it.timeStart.isEqual(start) } } ?: emptyList()
        // No item is in both lists, because current needs a start not after now and next needs one
        // after now.
        return current + next
    }
}
