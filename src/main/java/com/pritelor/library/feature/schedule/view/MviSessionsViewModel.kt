/*
 * Serves the schedule list as an MVI stream: each intent is turned into a stream of partial
 * states, and these are folded into one ScheduleListViewState. Intents from intentSubject are
 * preceded by initialIntent and mapped through mapIntent. They are merged by flatMap and reduced
 * with scan, starting from initialState. The result is replayed to subscribers. applyFilter has to
 * run before sessionsViewState is first read, because the lazy block reads initialIntent only
 * once. onCleared tears down the action use case and the shared connection.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.isTakeOverAction
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByDay
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent.Action
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent.ConsumeTakeOverAction
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent.Load
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent.UpdateListPosition
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent.Wait
import com.pritelor.library.feature.schedule.view.state.PartialScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleListViewState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

open class MviSessionsViewModel(
    actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleAppComponent,
    private val transformer: ScheduleViewModelTransformer
) : MviViewModel<MviScheduleListIntent, ScheduleListViewState, PartialScheduleListViewState>() {

    /**
     * Used by invokeAction to keep only the invoked actions the registry treats as take-over
     * actions.
     */
    protected val actionRegistry: ActionRegistry = actionComponent.actionRegistry
    /**
     * Composed into every session list stream and also subscribed to action invocation results, so
     * one instance sees both; it is disposed in onCleared.
     */
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem> = scheduleAppComponent.actionsUseCase
    private val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.actionInvocationUseCase

    /**
     * Wait maps to an empty stream, so unless applyFilter replaces it, sessionsViewState emits
     * only initialState.
     */
    override var initialIntent: MviScheduleListIntent = Wait
        get() = field
        set(value) {
            field = value
        }

    /**
     * Seed of the scan in sessionsViewState and the first state any subscriber receives.
     */
    override val initialState: ScheduleListViewState = ScheduleListViewState(true, null)

    /**
     * Stays null until the first subscriber connects the replayed stream; onCleared uses it to end
     * that connection.
     */
    private var connectionDisposable: Disposable? = null
    /**
     * autoConnect(1) connects on the first subscriber and does not disconnect when subscribers
     * leave, so the pipeline runs until onCleared disposes connectionDisposable. replay(1) gives
     * each later subscriber the latest reduced state.
     */
    open val sessionsViewState: Observable<ScheduleListViewState> by lazy {
        intentSubject
            .startWith(initialIntent)
            .flatMap { mapIntent(it) }
            .scan(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1) { connectionDisposable = it }
    }

    /**
     * Disposing the connection stops the intent pipeline; actionsUseCase is disposed separately
     * because invokeAction also subscribes it outside that pipeline.
     */
    override fun onCleared() {
        super.onCleared()
        actionsUseCase.dispose()
        connectionDisposable?.dispose()
    }

    /**
     * Has effect only before sessionsViewState is first accessed; after that the lazy stream has
     * already captured the old initialIntent.
     */
    fun applyFilter(filter: SessionsFilter) {
        initialIntent = Load(filter)
    }

    /**
     * Each intent's partial-state stream is subscribed on the io scheduler, and flatMap merges
     * them, so states from a running Load and a later UpdateListPosition can interleave.
     */
    override fun mapIntent(intent: MviScheduleListIntent): Observable<PartialScheduleListViewState> {
        return when (intent) {
            is Wait -> Observable.empty<PartialScheduleListViewState>()
            is Load -> loadSessions(intent.filter)
            is Action -> invokeAction(intent.actionModel)
            is ConsumeTakeOverAction -> consumeTakeOverAction(intent)
            is UpdateListPosition -> updateListPosition(intent)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * A Load emits Loading first, then Empty or Data for each list the chain produces. An error
     * becomes a single Error state and ends only this Load's stream, not the intent stream.
     */
    protected open fun loadSessions(filter: SessionsFilter) : Observable<PartialScheduleListViewState> {
        val filteredSessionsUseCase = scheduleAppComponent.filteredSessionsUseCase
        val extraDataUseCase = scheduleAppComponent.extraDataUseCase
        // replay(1).refCount() shares one subscription to the filtered sessions and hands later
        // subscribers the last emitted list.
        return filteredSessionsUseCase
            .filteredSessions(filter)
            .replay(1)
            .refCount()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ScheduleListGrouperByDay())
            .compose(transformer.sessionsMapTransformer())
            .map { sessionList ->
                if (sessionList.isEmpty()) {
                    PartialScheduleListViewState.Empty()
                } else {
                    PartialScheduleListViewState.Data(sessionList)
                }
            }
            .startWith(PartialScheduleListViewState.Loading())
            .onErrorReturn { throwable -> PartialScheduleListViewState.Error(throwable) }
    }

    /**
     * TakeOverActionConsumed is emitted before any state that results from invoking nextAction.
     */
    protected open fun consumeTakeOverAction(intent: ConsumeTakeOverAction): Observable<PartialScheduleListViewState> = intent
        .let {
            // invokeAction emits AddTakeOverAction only for take-over results and swallows errors,
            // so this stream may contain just the consumed state.
            invokeAction(it.nextAction)
                .startWith(PartialScheduleListViewState.TakeOverActionConsumed(it.takeOverAction))
        }

    // Shared between the actions use case and the take-over filter; connects once both have subscribed
    protected open fun invokeAction(actionModel: ActionModel): Observable<PartialScheduleListViewState> = actionInvocationUseCase
        .invoke(actionModel)
        .publish()
        .autoConnect(2)
        .also { it.subscribe(actionsUseCase) }
        .filter { actionRegistry.isTakeOverAction(it) }
        .map<PartialScheduleListViewState> { PartialScheduleListViewState.AddTakeOverAction(it) }
        .onErrorResumeNext(Observable.empty<PartialScheduleListViewState>())

    /**
     * Emits one Position state and completes.
     */
    protected open fun updateListPosition(intent: UpdateListPosition): Observable<PartialScheduleListViewState> = Observable
        .just<PartialScheduleListViewState>(PartialScheduleListViewState.Position(intent.position))
}
