/*
 * Routes a context to the first delegate router whose matcher accepts its URL, merging the match
 * parameters into the context before delegating. If no matcher accepts the URL, or a navigate URL
 * cannot be parsed, the handler receives a failed context instead.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.error.RouteMatchNotFoundException
import com.pritelor.router.urlmatching.URLMatcher
import java.net.URI
import java.net.URISyntaxException

/**
 * Acts as multiplexed router that delegates to a [Router] according to [URLMatcher].
 *
 * @property routers the routers to delegate to, keyed by the [URLMatcher] that selects them.
 */
open class CompositeRouter(private val routers: Map<URLMatcher, Router>) : Router {

    companion object {
        private val errorUri = URI("app://error")
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {

        // Delegates are tried in the map's iteration order, and the return inside the lambda exits
        // route itself, so with overlapping matchers only the first accepting one runs.
        routers.forEach { (matcher, router) ->
            val matchResult = matcher.match(routingContext.url)
            if (matchResult.matched) {
                router.route(routingContext.withUpdates(matchResult.params), handler)
                return
            }
        }

        return handler(routingContext.failed(RouteMatchNotFoundException("No router found to process given route.")))
    }

    override fun navigate(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            // An unparsable URL still yields a context, built on a fixed error URI because no real
            // URI exists.
            handler(RoutingContext(errorUri, state = RoutingState.Failed(Throwable("Invalid path"))))
            return
        }

        return route(RoutingContext(uri, data = contextData), handler)
    }
}
