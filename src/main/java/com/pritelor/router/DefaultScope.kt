package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

open class DefaultScope(open val scopePrefix: String, private val pipelines: List<Pipeline>, val routes: List<Route>) : Scope {

    companion object {
        private val scopeKey = "scope"
        private val routeKey = "route"

        fun getScopeKey() = scopeKey
        fun getRouteKey() = routeKey
    }

    override fun processPipelines(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        if (pipelines.isEmpty()) {
            return parent
        }

        // Every pipeline receives the same parent and their outputs are merged, so one context can
        // yield one result per pipeline.
        return Observable.fromIterable(pipelines).flatMap {
            it.pipe(parent)
        }
    }
}
