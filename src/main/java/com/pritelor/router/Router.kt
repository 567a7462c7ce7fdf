/*
 * Declares routing of an existing context and navigation by URL string, both reporting through a
 * callback.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext

interface Router {
    fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit)

    fun navigate(url: String, data: Map<String, Any>, handler: (RoutingContext) -> Unit)
}
