/*
 * Runs an actor that folds incoming requests into one ActionState and sends per-object action
 * diffs to sink. Invocations are sent at once, and each batch of queued requests yields one merged
 * diff.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import java.util.LinkedList
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel

suspend fun ActorScope<ActionsUseCase.Request>.actionActor(
    actionsUseCase: ActionsUseCase<*>,
    sink: SendChannel<Map<ObjectIdentifier, Iterable<ActionModel?>>>
) {
    val state = ActionsUseCase.ActionState(actionsUseCase.actionTypes)

    // Invocations are applied to state right away and their diff is sent. A null diff drops the
    // request; otherwise it is still returned for staging.
    suspend fun ActionsUseCase.Request.reduce(): ActionsUseCase.Request? {
        return when (this) {
            is ActionsUseCase.Request.Invocation -> {
                val diff = state.reduce(this)
                    ?: return null
                sink.send(diff)
                this
            }
            else -> this
        }
    }

    for (request in this) {
        val stagedRequests = LinkedList<ActionsUseCase.Request>()
        stagedRequests.add(request)

        // Pre-reduce requests that are already queued; stops once the channel yields nothing
        while (!channel.isEmpty) {
            val pending = channel.poll() ?: break
            pending.reduce()?.let { stagedRequests.add(it) }
        }

        val diff = mutableMapOf<ObjectIdentifier, Iterable<ActionModel?>>()
        // Each pass may pull one more queued request. Later diffs overwrite earlier entries for
        // the same identifier.
        while (stagedRequests.peek() != null) {
            channel.poll()?.reduce()?.let { stagedRequests.add(it) }
            stagedRequests.poll()?.let { state.reduce(it) }?.let { diff.putAll(it) }
        }

        sink.send(diff)
    }
}
