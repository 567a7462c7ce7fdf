package com.pritelor.router.error

/**
 *  Thrown when the [RoutingState] is not the expected state.
 *
 */
data class InvalidRoutingContextStateException(override val message: String, override val cause: Throwable? = null) :
    Exception(
        message,
        cause
    )
