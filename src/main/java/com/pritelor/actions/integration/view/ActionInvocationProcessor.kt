package com.pritelor.actions.integration.view

import androidx.activity.ComponentActivity
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.handleAction
import com.pritelor.actions.isTakeOverAction
import io.reactivex.BackpressureStrategy
import io.reactivex.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

/**
 * Invocation processing steps:
 *   1) invokeAction(action) sends the action to the action channel off the main thread
 *   2) each action is resolved to a stream of ActionModels
 *   2b) side effect observer subscribed to that stream
 *   2c) enabled actions are sent to the queue channel for execution
 *   3) queue channel consumed on the main thread:
 *       3b) current activity fetched; nothing happens without one
 *       3c) action executed; actions emitted by the execution are offered back to the action channel
 */
class ActionInvocationProcessor(
    private val actionComponent: ActionComponent,
    private val sideEffect: Observer<ActionModel>,
    private val activityProvider: () -> ComponentActivity?
) {

    private val actionRegistry: ActionRegistry = actionComponent.actionRegistry
    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    private val actionChannel = Channel<ActionModel>(Channel.BUFFERED)
    private val queueChannel = Channel<ActionModel>(Channel.BUFFERED)

    init {
        processInvocations(scope)
        processQueue(scope)
    }

    /**
     * flatMapMerge collects several fetch streams at once, so models from different invocations
     * can interleave. share() lets sideEffect and this flow observe one fetch rather than
     * triggering a second.
     */
    private fun processInvocations(scope: CoroutineScope) = scope.launch(Dispatchers.Default) {
        actionChannel.consumeAsFlow()
                .flatMapMerge { action ->
                    actionComponent.actionInvocationUseCase.invoke(action)
                            .share()
                            .apply { subscribe(sideEffect) }
                            .toFlowable(BackpressureStrategy.BUFFER)
                            .asFlow()
                }.collect { action ->
                    if (actionRegistry.isTakeOverAction(action)) queueChannel.send(action)
                }
    }

    private fun processQueue(scope: CoroutineScope) = scope.launch(Dispatchers.Default) {
        // Actions execute one at a time, in queue order, on the main thread. If activityProvider
        // returns null, the action is dropped and not retried.
        queueChannel.consumeAsFlow().collect { action -> withContext(Dispatchers.Main) {
            // offer is used because this callback cannot suspend; when actionChannel's buffer is
            // full, the emitted action is lost.
            activityProvider()?.let { actionComponent.actionRegistry.handleAction(it, action) { actionChannel.offer(it) } }
        } }
    }

    fun invokeAction(action: ActionModel) {
        // send can suspend on a full buffer, so it runs in a coroutine and the caller is never
        // blocked.
        scope.launch(Dispatchers.Default) {
            actionChannel.send(action)
        }
    }
}
