/*
 * Drives the Today screen by turning intents into flows of state reducers and folding them into
 * one state. Intents queue in a channel seeded with Load, and flatMapMerge runs each intent's
 * reducer flow concurrently. scan applies every reducer to the latest state and pushes the result
 * into stateFlow. load stores the two ActionsUseCase instances that invokeAction needs, so actions
 * sent before the first Load is handled produce no change.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.isTakeOverAction
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.today.domain.TodayCarouselUseCase
import com.pritelor.library.feature.today.domain.TodayGreetingUseCase
import com.pritelor.library.feature.today.domain.TodaySessionListUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class TodayFragmentViewModel(
    authUseCase: AuthUseCase,
    private val greetingUseCase: TodayGreetingUseCase,
    private val carouselUseCase: TodayCarouselUseCase,
    private val carouselTransformer: CarouselViewModelTransformer,
    private val listUseCase: TodaySessionListUseCase,
    private val listTransformer: ScheduleViewModelTransformer,
    private val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionInvocationUseCase,
    private val actionUseCaseProvider: () -> ActionsUseCase<TemporalScheduleItem>,
) : ViewModel() {
    /**
     * Seed for scan only; it never changes after construction, and authState is read once here.
     */
    private val currentState = TodayState(authState = authUseCase.authState)
    /**
     * Null until load runs, and replaced by a fresh provider instance on every Load; read by
     * invokeAction for carousel actions.
     */
    private var carouselActionsUseCase: ActionsUseCase<TemporalScheduleItem>? = null
    private var listActionsUseCase: ActionsUseCase<TemporalScheduleItem>? = null

    /**
     * Immutable snapshot; every reducer returns a copy, so reducers from concurrent intents never
     * share mutable fields.
     */
    data class TodayState(
        val authState: AuthState = AuthState.NOT_AUTHENTICATED,
        val header: TodayHeaderVM = TodayHeaderVM(),
        val list: List<ScheduleViewModel> = emptyList(),
        val deepLink: Uri? = null,
        val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty
    )

    /**
     * Starts with Load so data loads without any call to onIntent. Every intent is queued and
     * handled, including repeated equal intents and several quick ones.
     */
    private val intentFlow = Channel<TodayViewIntent>(Channel.UNLIMITED).also { it.trySend(TodayViewIntent.Load) }
    /**
     * Holds the latest folded state; as a StateFlow it skips a value equal to the current one
     * under data-class equality.
     */
    private val stateFlow = MutableStateFlow(currentState)

    init {
        viewModelScope.launch(Dispatchers.Default) {
            // flatMapMerge keeps long-lived flows such as load's running while later intents are
            // handled, so reducers from different intents interleave in the order their flows
            // emit.
            intentFlow.receiveAsFlow().filterNotNull().flatMapMerge { intent ->
                when (intent) {
                    is TodayViewIntent.ClearEphemeral -> clear()
                    is TodayViewIntent.Load -> load()
                    is TodayViewIntent.AuthChange -> auth(intent.state)
                    is TodayViewIntent.DeepLink -> deepLink(intent.uri)
                    is TodayViewIntent.Action -> invokeAction(intent.actionModel, intent.source)
                    is TodayViewIntent.ConsumeTakeOverAction -> takeOverActionConsumed(intent)
                }
            }.scan(currentState) { accumulator, reducer -> reducer.invoke(accumulator) }
                .collect {
                    // Receives the initial currentState first, then one state per reducer.
                    stateFlow.value = it
                }
        }
    }

    /**
     * Replaces only authState and leaves the header, list and deep link as they were.
     */
    private fun auth(authState: AuthState): Flow<(TodayState) -> TodayState> {
        return flowOf { state ->
            state.copy(authState = authState)
        }
    }

    /**
     * Only the deep link is cleared; take-over state is not touched.
     */
    private fun clear(): Flow<(TodayState) -> TodayState> {
        return flowOf { state ->
            state.copy(deepLink = null)
        }
    }

    /**
     * The Uri is held until a ClearEphemeral intent arrives.
     */
    private fun deepLink(uri: Uri): Flow<(TodayState) -> TodayState> {
        return flowOf { state ->
            state.copy(deepLink = uri)
        }
    }

    /**
     * Emits one reducer per invocation result that the registry marks as a take-over action. All
     * results, take-over or not, also go to the chosen ActionsUseCase.
     */
    private fun invokeAction(
        actionModel: ActionModel,
        source: TodayViewIntent.ActionSource
    ): Flow<(TodayState) -> TodayState> {
        // Both use cases are set by load; before that, the action is dropped.
        return if (carouselActionsUseCase != null && listActionsUseCase != null) {
            val carouselActions = this.carouselActionsUseCase!!
            val listActions = this.listActionsUseCase!!

            // Routes results to the use case whose flow feeds the part of the screen the action
            // came from.
            val actionsUseCase = when (source) {
                TodayViewIntent.ActionSource.Carousel -> carouselActions
                TodayViewIntent.ActionSource.List -> listActions
            }

            // Connects once both the actions use case and the flow below have subscribed
            actionInvocationUseCase.invoke(actionModel)
                .publish()
                .autoConnect(2)
                .also { connectable ->
                    connectable.subscribe(actionsUseCase)
                }
                .filter { model ->
                    actionRegistry.isTakeOverAction(model)
                }
                .asFlow()
                .map { model ->
                    { state: TodayState ->
                        val renderState = state.takeOverRenderState.addAction(model)
                        // Stores the source under the ActionSource key on the render state that
                        // goes into the new state.
                        renderState.putTag(TodayViewIntent.ActionSource, source)
                        state.copy(takeOverRenderState = renderState)
                    }
                }
        } else {
            // Gives flatMapMerge a flow that completes at once with no reducer.
            emptyFlow()
        }
    }

    /**
     * Merges three reducer sources, each of which touches its own fields. For example, a carousel
     * emission rewrites header.cards but keeps header.greeting.
     */
    private fun load(): Flow<(TodayState) -> TodayState> {
        val greetingFlow = greetingUseCase.observeGreeting()
            .distinctUntilChanged()
            .map { vm ->
                { state: TodayState ->
                    state.copy(
                        header = state.header.copy(
                            greeting = vm.greeting,
                            backgroundImage = vm.backgroundImage
                        )
                    )
                }
            }

        // The same use case instance is passed to the carousel source and kept for invokeAction.
        val carousel = actionUseCaseProvider.invoke()
        this.carouselActionsUseCase = carousel
        val carouselFlow = carouselUseCase.getCarouselCards(carousel)
            .map { models ->
                carouselTransformer.toViewModels(models)
            }
            .map { cards ->
                { state: TodayState ->
                    state.copy(
                        header = state.header.copy(cards = cards)
                    )
                }
            }

        // A separate instance from the carousel's, so list actions and carousel actions are
        // handled apart.
        val list = actionUseCaseProvider.invoke()
        this.listActionsUseCase = list
        // Every list emission also resets takeOverRenderState to Empty, discarding pending
        // take-over actions.
        val listFlow = listUseCase.getAllItems(list)
            .map { models ->
                listTransformer.toScheduleViewModels(models)
            }
            .map { cards ->
                { state: TodayState ->
                    state.copy(list = cards, takeOverRenderState = TakeOverRenderState.Empty)
                }
            }

        // Emissions from the three flows reach scan in whatever order they arrive.
        return merge(greetingFlow, carouselFlow, listFlow)
    }

    /**
     * With a null source, only the removal reducer is emitted and no next action is invoked.
     */
    private fun takeOverActionConsumed(intent: TodayViewIntent.ConsumeTakeOverAction): Flow<(TodayState) -> TodayState> {
        return (intent.source?.let { invokeAction(intent.nextAction, it) } ?: emptyFlow())
            // Removes the consumed take-over action before the next action is invoked
            .onStart {
                // onStart emits before the upstream is collected, so the removal is applied before
                // any reducer from nextAction.
                emit { state ->
                    val renderState = state.takeOverRenderState.removeAction(intent.takeOverAction)
                    // Clears the source tag set in invokeAction, along with the removed action.
                    renderState.removeTag(TodayViewIntent.ActionSource)
                    state.copy(takeOverRenderState = renderState)
                }
            }
    }

    /**
     * On an UNLIMITED channel, send does not suspend. Each call still launches its own coroutine
     * on Default, though, so intents sent in quick succession may be queued out of call order.
     */
    fun onIntent(intent: TodayViewIntent) {
        viewModelScope.launch(Dispatchers.Default) {
            intentFlow.send(intent)
        }
    }

    /**
     * Exposed as a plain Flow, so callers cannot write state; a new collector first gets the
     * current state.
     */
    fun getStateFlow(): Flow<TodayState> = stateFlow
}
