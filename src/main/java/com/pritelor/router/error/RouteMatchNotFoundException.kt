package com.pritelor.router.error

/**
 *  Thrown when the there is not a [Route] that matches the [RoutingContext.url].
 *
 */
data class RouteMatchNotFoundException(override val message: String, override val cause: Throwable? = null) : Exception(
    message,
    cause
)
