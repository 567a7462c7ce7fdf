package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

/**
 * The builders combine these into routers, listing override scopes ahead of built-in ones.
 */
interface Scope {

    /**
     * Pass in a router context, returns a routed context.
     */
    fun routeContext(context: RoutingContext): RoutingContext

    /**
     * Interacts with the dispatch cycle via observable transformation.
     */
    fun processPipelines(events: Observable<RoutingContext>): Observable<RoutingContext>
}
