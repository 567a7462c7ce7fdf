/*
 * Provides a scope with one route. routeContext checks the path prefix and, on a match, stores
 * this scope and its route in the context data under the keys from getScopeKey and getRouteKey,
 * marking the context Matched.
 */
package com.pritelor.router.scope

import com.pritelor.router.DefaultScope
import com.pritelor.router.Pipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed

/**
 * Base [Scope] implementation which routes to the supplied [Route] on the supplied [Pipeline]
 *
 */
open class SingleRouteScope(
    prefix: String,
    pipelines: List<Pipeline> = emptyList(),
    route: Route
) : DefaultScope(prefix, pipelines, listOf(route)) {

    override fun routeContext(routingContext: RoutingContext): RoutingContext {
        // Determine if we match the scope
        if (!routingContext._path.startsWith(scopePrefix)) {
            // A path outside the prefix gives a failed context rather than a thrown exception. The
            // test is a plain startsWith, so "/debugger" also matches the prefix "/debug".
            return routingContext.failed(Throwable("could not find match for path"))
        }
        val updates = hashMapOf<String, Any>(
            getScopeKey() to this,
            getRouteKey() to routes.first()
        )
        return RoutingContext(
            routingContext = routingContext,
            state = RoutingState.Matched,
            newData = updates
        )
    }
}
