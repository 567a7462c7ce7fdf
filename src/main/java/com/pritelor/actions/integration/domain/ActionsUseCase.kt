/*
 * Attaches per-item action models to a reactive stream of item lists. `apply` turns each upstream
 * list into a flow, and `processDiffs` compares each list with the one before it, keyed by
 * identifier. Added, changed and removed ids become `Request`s, and so do models pushed through
 * `onNext` and updates from the reactive use case. One actor feeds all of these into a single
 * `ActionState`. Each result of that state is combined with the latest snapshot and written into
 * the items through `ActionCloneable.withActions`.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.Identifiable
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.rxObservable

@ExperimentalCoroutinesApi
@FlowPreview
open class ActionsUseCase<T : Identifiable>(
    open val actionTypes: Set<ActionType>,
    protected open val actionDefaultUseCase: ActionDefaultUseCase,
    protected open val actionLoadUseCase: ActionLoadUseCase,
    protected open val actionReactiveUseCase: ActionReactiveUseCase,
    protected open val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    open val nanoTime: () -> Long = { System.nanoTime() }
) : ObservableTransformer<List<T>, List<T>>, Observer<ActionModel>, Disposable {

    // Unlimited queue for models that arrive through `onNext`; `invocationActions` consumes it,
    // `apply` replaces it when it is already closed, and it is closed once processing ends.
    protected var actionChannel: Channel<ActionModel> = Channel(Channel.UNLIMITED)
    private val disposables = CompositeDisposable()

    // Sets of ids for one list change, used by the flow-based `addActions` and `apply` overloads.
    data class Diff(
      val itemIds: Set<ObjectIdentifier>?,
      val addedIds: Set<ObjectIdentifier>?,
      val changedIds: Set<ObjectIdentifier>?,
      val removedIds: Set<ObjectIdentifier>?
    ) {
        // Keeps only entries whose key is in `addedIds`, and a null `addedIds` counts as empty,
        // giving an empty list; for example, with addedIds {a} and actions {a:[x], b:[y]} the
        // result is [x].
        fun mergeActions(actions: Map<ObjectIdentifier, Iterable<ActionModel>>): List<ActionModel> {
          val validatedAddedIds = addedIds ?: mutableSetOf()
          val filteredActions = actions.filter { validatedAddedIds.find { itemId -> it.key == itemId } != null }
          return filteredActions.values.flatten()
        }
    }
    // Inputs for `ActionState.reduce`; the `time` values come from `nanoTime` and decide which of
    // two competing models for the same id and type is kept.
    sealed class Request {
        data class Invocation(val time: Long, val actionModel: ActionModel) : Request()
        data class Reactive(val time: Long, val actionModel: ActionModel) : Request()
        data class Base(val time: Long, val actionModels: List<ActionModel>) : Request()
        data class Default(val actionModels: List<ActionModel>) : Request()
        data class Changed(val ids: Set<ObjectIdentifier>) : Request()
        data class Removed(val ids: Set<ObjectIdentifier>) : Request()
    }

    // A snapshot of the current items keyed by identifier, plus its id sets relative to the
    // previous snapshot; the first snapshot lists every id as added and leaves changed and removed
    // null.
    protected class ItemsDiff<T>(
        private val items: MutableMap<ObjectIdentifier, T> = LinkedHashMap(),
        private val added: Set<ObjectIdentifier>? = null,
        private val changed: Set<ObjectIdentifier>? = null,
        private val removed: Set<ObjectIdentifier>? = null
    ) {

        /**
         * Copies the keys while holding the items map's monitor; `scanReduce` compares this copy
         * against the next list.
         */
        fun itemIds(): Set<ObjectIdentifier> = synchronized(items) {
            items.keys.toSet()
        }

        fun getAddedIds() = added

        fun getChangedIds() = changed

        fun getRemovedIds() = removed

        /**
         * Replaces each item that implements `ActionCloneable` with its `withActions` copy, keyed
         * by action type, so with two models of one type the last one wins, and a null list
         * becomes an empty map. Ids without an item are ignored. Writes go into `items` in place,
         * so later calls on the same snapshot build on earlier merges, and the result keeps
         * insertion order.
         */
        fun mergeActions(actions: Map<ObjectIdentifier, Iterable<ActionModel?>?>): List<T> {
            for ((key, value) in actions) {
                val item = items[key]
                if (item is ActionCloneable) {
                    @Suppress("UNCHECKED_CAST")
                    (item.withActions(value?.filterNotNull()?.associateBy { it.type } ?: emptyMap()) as? T)?.let {
                        items[key] = it
                    }
                }
            }
            return items.values.toList()
        }
    }

    // Holds the current model for each id and type, plus the time of the last accepted model for
    // each pair; it is not synchronized and is only touched inside the actor in `processDiffs`.
    class ActionState(private val actionTypes: Set<ActionType>) {

        private val modelsById = mutableMapOf<ObjectIdentifier, MutableMap<ActionType, ActionModel?>>()
        private val lastTimes = mutableMapOf<Pair<ObjectIdentifier, ActionType>, Long>()

        /**
         * Every configured type mapped to null, so each id's list has one slot per type, in the
         * set's iteration order.
         */
        private val emptyModels: Map<ActionType, ActionModel?> = actionTypes.associateWith { null }

        /**
         * Returns, for each id touched, the full slot list after the update; it returns an empty
         * map when nothing was accepted, and null for `Removed`.
         */
        fun reduce(request: Request): Map<ObjectIdentifier, Iterable<ActionModel?>>? {

            val list = mutableListOf<ActionModel?>()
            val map = mutableMapOf<ObjectIdentifier, Iterable<ActionModel?>>()

            when (request) {
                is Request.Invocation -> request.actionModel.run {
                    val key = Pair(identifier, type)
                    list.add(this)
                    lastTimes[key] = request.time
                }
                is Request.Reactive -> request.actionModel.run {
                    val key = Pair(identifier, type)
                    val lastTime = lastTimes[key] ?: Long.MIN_VALUE
                    // Accepts the model only if it is not older than the last accepted one: with
                    // lastTime 50, a request at 40 is dropped and one at 50 is accepted.
                    if (lastTime <= request.time) {
                        list.add(this)
                        lastTimes[key] = request.time
                    }
                }
                is Request.Base -> request.actionModels.forEach { model ->
                    val key = Pair(model.identifier, model.type)
                    val lastTime = lastTimes[key] ?: Long.MIN_VALUE
                    // The same time check as for reactive models, applied to each loaded model on
                    // its own.
                    if (lastTime <= request.time) {
                        list.add(model)
                        lastTimes[key] = request.time
                    }
                }
                is Request.Default -> request.actionModels.forEach { model ->
                    modelsById[model.identifier]?.let { actionMap ->
                        if (actionMap[model.type] == null) {
                            // A default fills only an empty slot or an unknown id; it records no
                            // time, so a later loaded or reactive model still replaces it.
                            list.add(model)
                        }
                    } ?: list.add(model)
                }
                is Request.Changed -> request.ids.forEach { id ->
                    val models = modelsById.getOrPut(id) { emptyModels.toMutableMap() }
                    // Reports the id's current slots unchanged, so the new item instance in the
                    // latest snapshot gets its existing actions again.
                    map[id] = models.values.toList()
                }
                is Request.Removed -> {
                    // Drops both the models and the times, so an id that is added again starts
                    // fresh; the null return means nothing is sent downstream.
                    request.ids.forEach { id ->
                        modelsById.remove(id)
                    }
                    lastTimes.keys.filter { it.first in request.ids }.forEach { key ->
                        lastTimes.remove(key)
                    }
                    return null
                }
            }

            // Stores each accepted model in its slot and reports the whole slot list; for types
            // {A,B}, a type-A model for id1 yields id1 -> [modelA, null].
            list.forEach { model ->
                if (model != null) {
                    val id = model.identifier
                    val models = modelsById.getOrPut(id) { emptyModels.toMutableMap() }
                    models[model.type] = model
                    map[id] = models.values.toList()
                }
            }

            return map
        }

        /**
         * Equality and hashing use only `actionTypes` and ignore the stored models.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionState) return false
            if (actionTypes != other.actionTypes) return false
            return true
        }

        override fun hashCode(): Int = actionTypes.hashCode()

        override fun toString(): String = "ActionState(actionTypes=$actionTypes)"

    }


    // With no action types the upstream passes through unchanged. Otherwise the items are
    // processed on `dispatcher` in `rxObservable`, and `actionChannel` is closed once collection
    // ends, so `onNext` stops offering.
    @FlowPreview
    @ExperimentalCoroutinesApi
    override fun apply(upstream: Observable<List<T>>): ObservableSource<List<T>> {
        return if (!actionTypes.isNullOrEmpty()) {
            return rxObservable(context = dispatcher + CoroutineName("ActionsUseCase")) {
                // Must run before `processDiffs`, because `invocationActions` reads the
                // `actionChannel` property when it is called; this gives a new subscription an
                // open channel.
                if (actionChannel.isClosedForSend) {
                    actionChannel = Channel(Channel.UNLIMITED)
                }
                // The LATEST strategy keeps only the newest upstream list while the pipeline is
                // busy.
                processDiffs(
                    upstream
                        .toFlowable(BackpressureStrategy.LATEST)
                        .asFlow()
                ).collect { list ->
                    send(list)
                }
                actionChannel.close()
            }
        } else {
            upstream
        }
    }

    // `consumeAsFlow` allows a single collector; each model is stamped when it is received.
    protected open fun invocationActions(): Flow<Request> = actionChannel
        .consumeAsFlow()
        .map { model -> Request.Invocation(nanoTime(), model) }

    // The BUFFER strategy keeps every reactive update; each one is stamped when it reaches this
    // map.
    protected open fun reactiveActions(): Flow<Request.Reactive> = actionReactiveUseCase
        .getUpdates(actionTypes)
        .toFlowable(BackpressureStrategy.BUFFER)
        .asFlow()
        .map { model -> Request.Reactive(nanoTime(), model) }

    // For each non-empty set of added ids, fetches the defaults for every id at once and batches
    // them in lists of at most 100 as `Default` requests. It also loads stored actions for all the
    // ids in one call. Both flows are merged, so they may arrive in either order.
    protected open fun addActions(diff: BroadcastChannel<ItemsDiff<T>>): Flow<Request> {
        return diff
            .asFlow()
            .mapNotNull { d -> d.getAddedIds() }
            .filter { it.isNotEmpty() }
            .flatMapMerge { ids ->
                val defaultFlow = ids
                    .asFlow()
                    .flatMapMerge { actionDefaultUseCase.getDefaultActions(actionTypes, it).toFlowable().asFlow() }
                    .windowedFlatten(100)
                    .map { Request.Default(it) }
                // Stamped when the loaded list is emitted, so an invocation received later still
                // wins over it.
                val actionFlow = actionLoadUseCase
                    .getActions(actionTypes, ids.toList())
                    .map { Request.Base(nanoTime(), it) }
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .asFlow()
                listOf<Flow<Request>>(defaultFlow, actionFlow).asFlow().flattenMerge()
            }
    }

    // Each non-empty removed set becomes a single request.
    protected open fun removeActions(diff: BroadcastChannel<ItemsDiff<T>>): Flow<Request> {
        return diff
            .asFlow()
            .mapNotNull { d -> d.getRemovedIds() }
            .filter { it.isNotEmpty() }
            .map { Request.Removed(it) }
    }

    // Each non-empty changed set becomes a single request.
    protected open fun updatedActions(diff: BroadcastChannel<ItemsDiff<T>>): Flow<Request> {
        return diff
            .asFlow()
            .mapNotNull { d -> d.getChangedIds() }
            .filter { it.isNotEmpty() }
            .map { Request.Changed(it) }
    }

    @Suppress("DEPRECATION_ERROR")
    protected open fun CoroutineScope.processDiffs(upstream: Flow<List<T>>): Flow<List<T>> {
        // Lists become maps by identifier, where a duplicate id keeps the last item, and then
        // snapshots: previous {a,b} and new {b,c} give added {c}, changed {b} and removed {a}.
        // `broadcastIn` lets the three request flows and the final combine share one diff stream.
        val diffChannel = upstream
            .map { items -> items.associateBy { it.identifier } }
            .conflate()
            .scanReduce({ items -> ItemsDiff(items.toMutableMap(), items.keys) }) { previous, items ->
                val previousIds = previous.itemIds()
                ItemsDiff(
                    items.toMutableMap(),
                    items.keys - previousIds,
                    items.keys.intersect(previousIds),
                    previousIds - items.keys
                )
            }
            .broadcastIn(this)
        // Carries the results of `reduce` to the output, shadowing the property of the same name;
        // with BUFFERED capacity the actor suspends when the output lags.
        val actionChannel = Channel<Map<ObjectIdentifier, Iterable<ActionModel?>>>(Channel.BUFFERED)
        // Serializes all requests through a single action state.
        val invocationActor = actor<Request>(capacity = Channel.UNLIMITED) {
            // Created inside the actor, so requests are reduced one at a time in arrival order.
            val actionState = ActionState(actionTypes)
            for (request in channel) {
                actionState.reduce(request)?.let { actionChannel.send(it) }
            }
        }
        // Each source runs in its own coroutine in the `rxObservable` scope and forwards into the
        // actor until that scope ends.
        launch {
            invocationActions().collect { action ->
                invocationActor.send(action)
            }
        }
        launch {
            reactiveActions().collect { action ->
                invocationActor.send(action)
            }
        }
        launch {
            addActions(diffChannel).collect { addition ->
                invocationActor.send(addition)
            }
        }
        launch {
            removeActions(diffChannel).collect { removal ->
                invocationActor.send(removal)
            }
        }
        launch {
            updatedActions(diffChannel).collect { update ->
                invocationActor.send(update)
            }
        }
        // Empty results are skipped, and the initial empty map lets the first snapshot's items be
        // emitted before any actions arrive. Each action map is merged into the latest snapshot,
        // whose items keep earlier merges. `conflate` lets a slow downstream skip to the newest
        // list.
        return actionChannel.consumeAsFlow()
            .filter { it.isNotEmpty() }
            .onStart { emit(emptyMap()) }
            .combine(diffChannel.asFlow()) { actions, diff -> diff.mergeActions(actions) }
            .conflate()
    }

    // Emits the first value through initial, then each following value folded into the previous result.
    private fun <T, R> Flow<T>.scanReduce(
        initial: (T) -> R,
        operation: suspend (R, T) -> R
    ): Flow<R> = flow {
        // A flag instead of a null check, because `R` itself may be nullable.
        var hasValue = false
        var accumulator: R? = null
        collect { value ->
            @Suppress("UNCHECKED_CAST")
            val next = if (hasValue) operation(accumulator as R, value) else initial(value)
            hasValue = true
            accumulator = next
            emit(next)
        }
    }

    // Flattens the incoming lists and re-emits their items in lists of at most size elements.
    private fun <T> Flow<List<T>>.windowedFlatten(size: Int): Flow<List<T>> = flow {
        // One buffer is reused; `toList` copies it before clearing, and the remainder is emitted
        // only after upstream completes: with size 100, inputs of 60 and 70 emit 100, then 30.
        val window = ArrayList<T>(size)
        collect { items ->
            items.forEach { item ->
                window.add(item)
                if (window.size >= size) {
                    emit(window.toList())
                    window.clear()
                }
            }
        }
        if (window.isNotEmpty()) {
            emit(window.toList())
        }
    }

    // `flatMapLatest` cancels the load for the previous added set when a new set arrives; loaded
    // lists become `Default` requests.
    fun addActions(
      diffs: Flow<Diff>,
      loadActions: (Set<ObjectIdentifier>) -> Flow<List<ActionModel>>
    ): Flow<Request> {
      return diffs
        .mapNotNull { it.addedIds }
        .filter { it.isNotEmpty() }
        .flatMapLatest { addedIds ->
          loadActions(addedIds).map { Request.Default(it) }
        }
    }

    // Pairs the latest action map with the latest diff and emits the actions for that diff's added
    // ids; the initial empty map lets diffs be handled at once.
    fun apply(
      actionsFlow: Flow<Map<ObjectIdentifier, Iterable<ActionModel>>>,
      diffs: Flow<Diff>
    ): Flow<List<ActionModel>> {
      val merged = combineTransform(
        actionsFlow
          .filter { it.isNotEmpty() }
          // Start with no actions so that diffs are handled before the first actions arrive.
          .onStart { emit(emptyMap()) },
        diffs
      ) { actions, diff ->
        emit(diff.mergeActions(actions))
      }
      return channelFlow {
        merged.collect { send(it) }
      }
    }

    // Disposes only the subscriptions received through `onSubscribe`; the channels and coroutines
    // are left as they are.
    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    // Models are dropped once the channel is closed for send; otherwise the unlimited channel
    // queues them for `invocationActions`.
    override fun onNext(t: ActionModel) {
        if (!actionChannel.isClosedForSend) {
            actionChannel.offer(t)
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

}
