/*
 * Holds the app-wide router, which stays null until onRelease builds it, and forwards route and
 * navigate calls to it. onRelease asks two separate RouterBuilder instances for the legacy and
 * event routers and passes them, with the custom router map, to Factory.create. Factory.create
 * wraps all of them in one CompositeRouter keyed by URLMatcher.
 */
package com.pritelor.router

import com.pritelor.core.AppComponent
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.urlmatching.EventURLMatcher
import com.pritelor.router.urlmatching.LegacyURLMatcher
import com.pritelor.router.urlmatching.URLMatcher

open class RouterComponent : Router, AppComponent {

    var router: Router? = null
        private set

    override fun onRelease() {
        // Each call builds fresh routers and replaces any router built earlier.
        router = Factory.create(legacyRouterBuilder.buildLegacyRouter(), eventRouterBuilder.buildEventRouter(), customRouters)
    }

    private val legacyRouterBuilder = RouterBuilder()
    private val eventRouterBuilder = RouterBuilder()
    private val customRouters = mutableMapOf<URLMatcher, Router>()

    override fun route(
        routingContext: RoutingContext,
        handler: (RoutingContext) -> Unit
    ) {
        // The throw happens only while router is still null, that is before onRelease has run.
        router?.route(routingContext, handler)
            ?: throw IllegalStateException("Calling route before RouterComponent has been initialized.")
    }

    override fun navigate(
        url: String,
        contextData: Map<String, Any>,
        handler: (RoutingContext) -> Unit
    ) {
        router?.navigate(url, contextData, handler)
            ?: throw IllegalStateException("Calling route before RouterComponent has been initialized.")
    }

    companion object Factory {
        fun create(
            legacyRouter: Router,
            eventRouter: Router,
            customRouters: Map<URLMatcher, Router>
        ): Router {
            // The default routers replace custom ones registered under an equal matcher
            val defaultRouters = mapOf(
                LegacyURLMatcher() to legacyRouter,
                EventURLMatcher() to eventRouter
            )
            // customRouters is copied first, so changes made to it after this call do not reach
            // the composite.
            return CompositeRouter(
                customRouters.toMutableMap().apply {
                    putAll(defaultRouters)
                }.toMap()
            )
        }
    }
}
