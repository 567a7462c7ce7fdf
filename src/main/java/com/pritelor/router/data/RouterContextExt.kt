package com.pritelor.router.data

/**
 * Tack on cancellation reason.
 * @param withReason Reason for cancelling
 */
fun RoutingContext.cancelled(withReason: String): RoutingContext {
    // The new context records this one as its parent and keeps its existing data.
    return RoutingContext(
        this, RoutingState.Cancelled,
        hashMapOf("cancellationReason" to withReason)
    )
}

/**
 * Tack on failing data.
 */
fun RoutingContext.failed(e: Throwable? = null): RoutingContext {
    return RoutingContext(this, RoutingState.Failed(e))
}

/**
 * Will check for a Failed state, if it's present this returns the context as is.
 */
fun RoutingContext.finished(): RoutingContext {
    // A failed context stays failed, so an action that ends with finished() cannot turn a failure
    // into success.
    if (state is RoutingState.Failed) {
        return this
    }
    return RoutingContext(this, RoutingState.Finished)
}

fun RoutingContext.piping(stageName: String): RoutingContext {
    return RoutingContext(
        this, RoutingState.Piping,
        hashMapOf("pipelineStage" to stageName)
    )
}

/**
 * A null value removes "pipelineStage" from the data map, not storing a null entry.
 */
fun RoutingContext.routing(): RoutingContext {
    return RoutingContext(
        this, RoutingState.Routing,
        hashMapOf("pipelineStage" to null)
    )
}

/**
 * A copy of this context noting that it was routed while the debug screen is reachable; the note
 * is kept under "debugNote".
 */
fun RoutingContext.withDebugNote(): RoutingContext {
    return withUpdates(mapOf("debugNote" to "Routed with debug mode available"))
}
