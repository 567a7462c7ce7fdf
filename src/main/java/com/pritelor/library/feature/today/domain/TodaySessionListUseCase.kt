/*
 * Builds a stream of grouped schedule items whose content depends on sign-in state. An auth state
 * flow, seeded from the auth use case and refreshed by login and logout bus events, drives
 * getAllItems. The signed-out branch is a sign-in placeholder. The signed-in branch narrows all
 * temporal items to a time window, then passes them through extra data, actions, the agenda filter
 * and the grouper, and it updates on each time tick.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable

open class TodaySessionListUseCase(
    private val semantics: TodaySemantics,
    private val authUseCase: AuthUseCase,
    private val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    private val extraDataUseCase: ExtraDataUseCase,
    private val actionActivePredicates: () -> Set<ActionActivePredicate>,
    private val currentTimeFlow: CurrentTimeFlow,
    private val grouper: ScheduleListGrouper = TodaySessionListGrouper(
        semantics,
        currentTimeFlow::value,
    )
) {

    /**
     * Being a StateFlow, it drops a repeated equal value, so a duplicate login event does not
     * restart the item stream.
     */
    protected val authState: MutableStateFlow<AuthState> by lazy {
        MutableStateFlow(authUseCase.authState)
    }

    /**
     * Bus registration runs on the main thread when collection starts and is undone when
     * collection completes or is cancelled, so the login and logout handlers only fire while
     * someone collects.
     */
    open fun getAllItems(actionsUseCase: ActionsUseCase<TemporalScheduleItem>): Flow<Map<SessionGroup, List<ScheduleItem>>> {
        return authState
            .flatMapLatest {
                // flatMapLatest cancels the previous branch on every state change, and every state
                // short of AUTHENTICATED shows the placeholder.
                when (it) {
                    AuthState.NOT_AUTHENTICATED,
                    AuthState.REQUESTED,
                    AuthState.AUTHENTICATING,
                    -> sessionsLoggedOut()
                    AuthState.AUTHENTICATED -> sessionsLoggedIn(actionsUseCase)
                }
            }
            .onStart { withContext(Dispatchers.Main) { BusProvider.register(this@TodaySessionListUseCase) } }
            .onCompletion { withContext(Dispatchers.Main) { BusProvider.unregister(this@TodaySessionListUseCase) } }
    }

    protected val _authUseCase get() = authUseCase
    protected val _semantics get() = semantics

    protected open fun sessionsLoggedIn(
        actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    ): Flow<Map<SessionGroup, List<ScheduleItem>>> {
        // distinctUntilChanged stops time ticks that leave the filtered list unchanged from
        // re-running the Rx stages; the predicate set is read once per call.
        return allTemporalItemsUseCase.observeItems()
            .asFlow()
            .combine(currentTimeFlow.timeFlow()) { list, now ->
                val timeZone = now.zone
                // At 10:00 on day 1, plusDays(2) gives 10:00 on day 3 and truncation gives 00:00
                // on day 3, so the window is the rest of day 1 plus all of day 2.
                val todayEnd = now.plusDays(2).truncatedTo(ChronoUnit.DAYS)
                list
                    .filter {
                        // Start times move into now's zone so the comparison and the day boundary
                        // agree; items that already started are excluded.
                        val startTime = it.timeStart.toOffsetDateTime()
                            .atZoneSameInstant(timeZone)
                        startTime >= now && startTime < todayEnd
                    }
            }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(MyAgendaScheduleListFilter(actionActivePredicates()))
            .compose(grouper)
            .asFlow()
    }

    protected open fun sessionsLoggedOut(): Flow<Map<SessionGroup, List<ScheduleItem>>> {
        return currentTimeFlow.timeFlow()
            .map { today ->
                val truncatedDay = today.truncatedTo(ChronoUnit.DAYS)
                // Each tick yields one group for the current day, holding only the sign-in
                // placeholder.
                mapOf(
                    TodaySessionListGroup(_semantics.listSectionTodayHeader, truncatedDay) to listOf(
                        TodaySessionListEmpty(_semantics.listSectionSignIn, truncatedDay),
                    ),
                )
            }
    }

    /**
     * Both handlers re-read the state from the auth use case rather than inferring it from the
     * event.
     */
    @Subscribe
    fun onAttendeeLogin(@Suppress("UNUSED_PARAMETER") event: AttendeeApi.OnAttendeeLogin) {
        authState.value = authUseCase.authState
    }

    @Subscribe
    fun onAttendeeLogout(@Suppress("UNUSED_PARAMETER") event: AttendeeApi.OnAttendeeLogout) {
        authState.value = authUseCase.authState
    }
}
