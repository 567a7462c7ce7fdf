/*
 * Produces the list of cards for the today carousel, switching between a single login card and a
 * schedule layout whenever the authentication state changes. The current state lives in a lazily
 * created MutableStateFlow seeded from authUseCase, and the two bus handlers overwrite it on login
 * and logout events. The class subscribes to the bus only while getCarouselCards is being
 * collected, so state updates arrive only during collection.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

open class TodayCarouselUseCase(
    private val semantics: TodaySemantics,
    private val authUseCase: AuthUseCase,
    private val todaySessionUseCase: TodayCarouselSessionsUseCase,
) {

    @Suppress("OPT_IN_USAGE")
    open fun getCarouselCards(actionsUseCase: ActionsUseCase<TemporalScheduleItem>): Flow<List<CarouselCard>> {
        // flatMapLatest cancels the previous branch when the state changes, so a logout stops
        // collecting sessions from the logged-in branch.
        return getAuthState()
            .flatMapLatest {
                when (it) {
                    // Requested and in-progress logins count as logged out, so the login card
                    // stays visible until authentication finishes.
                    AuthState.NOT_AUTHENTICATED,
                    AuthState.REQUESTED,
                    AuthState.AUTHENTICATING -> {
                        getLoggedOut()
                    }
                    AuthState.AUTHENTICATED -> {
                        getLoggedIn(actionsUseCase)
                    }
                }
            }
            .distinctUntilChanged()
            // Listen for login/logout events only while the flow is being collected
            .onStart {
                // Both register and unregister switch to Dispatchers.Main, whatever dispatcher the
                // collector runs on.
                withContext(Dispatchers.Main) {
                    BusProvider.register(this@TodayCarouselUseCase)
                }
            }
            .onCompletion {
                // onCompletion runs on normal completion, cancellation and error alike, so the bus
                // subscription is dropped in each case.
                withContext(Dispatchers.Main) {
                    BusProvider.unregister(this@TodayCarouselUseCase)
                }
            }
    }

    /**
     * Combines the fixed schedule card with each session emission: sessions are sorted latest
     * start first, at most 4 are kept, and the schedule card goes last. With 6 sessions the result
     * is 4 session cards plus the schedule card. With none it is the schedule card alone.
     */
    protected open fun getLoggedIn(actionsUseCase: ActionsUseCase<TemporalScheduleItem>): Flow<List<CarouselCard>> {
        return flow {
            emit(
                ScheduleCarouselCard(
                    header = semantics.scheduleCardHeader,
                    body = semantics.scheduleCardBody,
                    actionText = semantics.scheduleCardActionText,
                )
            )
        }
            .combine(todaySessionUseCase.getSessions(actionsUseCase)) { card, sessions ->
                sessions
                    .sortedByDescending { it.timeStart }
                    .take(4)
                    .map { session ->
                        when (session) {
                            is ScheduleSessionItem -> SessionCarouselCard(session)
                            else -> TemporalCarouselCard(session)
                        }
                    } + card
            }
    }

    /**
     * Emits one single-card list and completes; flatMapLatest keeps that value until the state
     * changes.
     */
    protected open fun getLoggedOut(): Flow<List<CarouselCard>> {
        return flowOf(
            listOf(
                LoginCarouselCard(
                    header = semantics.loginCardHeader,
                    body = semantics.loginCardBody,
                    actionText = semantics.loginCardActionText,
                )
            )
        )
    }


    /**
     * Each handler reads authUseCase.authState again instead of using the event. StateFlow ignores
     * a value equal to the current one, so a repeated event causes no new emission.
     */
    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.OnAttendeeLogin) {
        getAuthState().value = authUseCase.authState
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.OnAttendeeLogout) {
        getAuthState().value = authUseCase.authState
    }

    /**
     * Lazy, so authUseCase is first read on first access, not during construction.
     */
    private val _authState: MutableStateFlow<AuthState> by lazy {
        MutableStateFlow(authUseCase.authState)
    }

    protected fun getAuthState(): MutableStateFlow<AuthState> = _authState
}
