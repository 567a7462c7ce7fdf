/*
 * Turns schedule intents into streams of partial view states for an MVI screen. mapIntent routes
 * each intent to a handler and moves the work onto the IO scheduler. Loading joins one shared
 * stream of temporal items with extra data, actions, pages and days into a Data, Empty or Error
 * state, preceded by Loading. Action intents run through the action invocation use case, whose
 * results also feed the actions use case; only take-over actions become states. The last state
 * given to setViewState is kept and returned as initialState, and onCleared disposes the actions
 * use case.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.isTakeOverAction
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.NextPositionIdsGenerator
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import java.time.ZoneId
import java.time.ZonedDateTime

internal open class DefaultMviScheduleViewModel(
    actionComponent: ActionComponent,
    scheduleAppComponent: ScheduleAppComponent,
    transformer: ScheduleViewModelTransformer,
) : MviScheduleViewModel(
    scheduleAppComponent,
    transformer,
) {

    protected val actionRegistry: ActionRegistry = actionComponent.actionRegistry
    /**
     * The same instance is composed into the load chain and subscribed to action results in
     * invokeAction, which is why onCleared disposes it.
     */
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem> = scheduleAppComponent.actionsUseCase
    private val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.actionInvocationUseCase

    override val initialIntent: MviScheduleIntent = MviScheduleIntent.Load
    /**
     * Starts with loading = true, so a screen created before any intent is processed renders as
     * loading.
     */
    private var currentViewState: ScheduleViewState = ScheduleViewState(
        loading = true,
    )

    private var disposable: Disposable? = null

    override val initialState: ScheduleViewState
        get() = currentViewState

    /**
     * Keeps the rest of the current state and swaps in only the initializer, recording it through
     * setViewState without emitting anything.
     */
    override fun initialize(initializer: ScheduleInitializer) {
        setViewState(initialState.copy(initializer = initializer))
    }

    override fun mapIntent(intent: MviScheduleIntent): Observable<PartialScheduleViewState> {
        val intentState = when (intent) {
            is MviScheduleIntent.Load -> loadSchedule()
            is MviScheduleIntent.Action -> invokeAction(intent.actionModel)
            is MviScheduleIntent.ConsumeTakeOverAction -> consumeTakeOverAction(intent)
            is MviScheduleIntent.AuthChange -> handleAuthChange(intent)
            is MviScheduleIntent.UpdatePosition -> updatePosition(intent)
        }.subscribeOn(Schedulers.io()) // ensures that intent processing is done on the IO thread
        return intentState
    }

    override fun onCleared() {
        super.onCleared()
        actionsUseCase.dispose()
        disposable?.dispose()
    }

    /**
     * The intent to load the schedule and all its data.
     */
    protected open fun loadSchedule(): Observable<PartialScheduleViewState> {
        val temporalItemsUseCase = appComponent.allTemporalItemsUseCase
        val temporalExtraUseCase = appComponent.extraDataUseCase
        val scheduleItemsTransformerUseCase = appComponent.pagesUseCase
        val allDaysUseCase = appComponent.allDaysUseCase
        val authUseCase = appComponent.authUseCase

        // replay(1).refCount() shares one subscription to the item source between the days chain
        // and the page chain, and gives the latest list to whichever subscribes second.
        val schedule = temporalItemsUseCase.observeItems()
            .replay(1)
            .refCount()

        val days = schedule.compose(allDaysUseCase)
            .map { days ->
                days.map { day ->
                    with(viewModelTransformer) {
                        createEventDayViewModel(day)
                    }
                }
            }

        // withLatestFrom pairs each page list with the most recent day list; page lists that
        // arrive before any day list exists are dropped.
        val loadScheduleState = schedule.compose(temporalExtraUseCase)
            .compose(actionsUseCase)
            .compose(scheduleItemsTransformerUseCase)
            .compose(viewModelTransformer.pageListTransformer())
            .withLatestFrom(days) { pages, days ->
                when {
                    // An empty page list gives Empty even when days were found, so days alone
                    // never produce a Data state.
                    pages.isEmpty() -> PartialScheduleViewState.Empty()
                    else -> {
                        // Each Data state carries a PositionUpdater built with no position, using
                        // the time of this emission.
                        PartialScheduleViewState.Data(
                            data = ScheduleDataViewModel(
                                days = days,
                                pages = pages,
                            ),
                            positionUpdater = createPositionUpdater(null),
                            authState = authUseCase.authState,
                        )
                    }
                }
            }
            .startWith(PartialScheduleViewState.Loading())
            .onErrorReturn { PartialScheduleViewState.Error(it) }

        return loadScheduleState
    }

    /**
     * The intent to perform an action.
     */
    protected open fun invokeAction(actionModel: ActionModel): Observable<PartialScheduleViewState> {
        // autoConnect(2) holds off the invocation until both the actions use case and the caller
        // of the returned stream have subscribed. The action then runs once and both see the same
        // results; if the returned stream is never subscribed, the action never runs.
        val observable = actionInvocationUseCase.invoke(actionModel)
            .publish()
            .autoConnect(2)
        observable.subscribe(actionsUseCase)
        return observable
            .filter { actionRegistry.isTakeOverAction(it) }
            .map<PartialScheduleViewState> { takeOverAction ->
                // insert take over action into schedule
                PartialScheduleViewState.AddTakeOverAction(takeOverAction)
            }
            .onErrorResumeNext(Observable.empty<PartialScheduleViewState>())
    }

    protected open fun updatePosition(intent: MviScheduleIntent.UpdatePosition): Observable<PartialScheduleViewState> {
        // defer builds the updater at subscription, which mapIntent puts on the IO scheduler, so
        // the time it captures is when the intent is processed.
        return Observable.defer {
            Observable.just(
                PartialScheduleViewState.Position(
                    positionUpdater = createPositionUpdater(intent.position),
                ),
            )
        }
    }

    /**
     * The intent to handle auth changes.
     */
    protected open fun handleAuthChange(intent: MviScheduleIntent.AuthChange): Observable<PartialScheduleViewState> {
        return Observable.just(
            PartialScheduleViewState.AuthStateChange(
                newAuthState = intent.state,
            ),
        )
    }

    /**
     * The intent to consume a take over action by performing the next action.
     */
    protected open fun consumeTakeOverAction(intent: MviScheduleIntent.ConsumeTakeOverAction): Observable<PartialScheduleViewState> {
        // startWith makes the consumed state come before any take-over action that the next action
        // produces.
        return invokeAction(intent.nextAction)
            .startWith(
                // remove take over action from schedule
                PartialScheduleViewState.TakeOverActionConsumed(
                    intent.takeOverAction,
                ),
            )
    }

    open fun setViewState(viewState: ScheduleViewState) {
        this.currentViewState = viewState
    }

    /**
     * Creates a [PositionUpdater] for the provided [position].
     */
    protected open fun createPositionUpdater(position: PositionViewModel?): PositionUpdater {
        // ZoneId.of throws if the configured id is not a valid zone; the current time is taken in
        // that zone on each call.
        val zoneId = ZoneId.of(appComponent.config.timeZoneId)
        val now = ZonedDateTime.now(zoneId)
        val nextPositionIdsGenerator = NextPositionIdsGenerator(now)
        return PositionUpdater(nextPositionIdsGenerator, position)
    }
}
