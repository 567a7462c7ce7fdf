package com.pritelor.router.data

/**
 * Represents the current state of routing.
 */
sealed class RoutingState {

    /**
     * A new RoutingContext with the url has been created.
     */
    object Started : RoutingState()

    /**
     * The router can resolve the url to an actual context and an action to handle it.
     */
    object Matched : RoutingState()

    /**
     * Indicates that a series of piped stages are executing.
     */
    object Piping : RoutingState()

    /**
     * Indicates that the context is being routed outside of a pipeline stage.
     */
    object Routing : RoutingState()

    /**
     * This indicates that the pipeline has been cancelled, and this context cannot
     * be processed further.
     */
    object Cancelled : RoutingState()

    /**
     * This indicates that routing failed. [error] holds the cause, if there is one.
     */
    data class Failed(val error: Throwable?) : RoutingState()

    /**
     * This is the end of the routing cycle.
     */
    object Finished : RoutingState()
}
