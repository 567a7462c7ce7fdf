package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.error.RouteMatchNotFoundException
import io.reactivex.Observable

open class DefaultScope(open val scopePrefix: String, private val pipelines: List<Pipeline>, val routes: List<Route>) : Scope {

    companion object {
        private val scopeKey = "scope"
        private val routeKey = "route"

        fun getScopeKey() = scopeKey
        fun getRouteKey() = routeKey
    }

    /**
     * Matches a context whose path starts with [scopePrefix]: the route with the context's path,
     * else the first route, goes into the context under the route key, with this scope under the
     * scope key. Any other context fails.
     */
    override fun routeContext(context: RoutingContext): RoutingContext {
        if (!context._path.startsWith(scopePrefix)) {
            return context.failed(RouteMatchNotFoundException("could not find match for path"))
        }
        val route = routes.firstOrNull { it.path == context._path } ?: routes.firstOrNull()
            ?: return context.failed(RouteMatchNotFoundException("scope has no routes"))
        return RoutingContext(context, RoutingState.Matched, mapOf(scopeKey to this, routeKey to route))
    }

    override fun processPipelines(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        if (pipelines.isEmpty()) {
            return parent
        }

        // Every pipeline receives the output of the one before it, in list order, so each context
        // passes through all pipelines in sequence.
        return pipelines.fold(parent) { acc, pipeline ->
            pipeline.pipe(acc)
        }
    }
}
