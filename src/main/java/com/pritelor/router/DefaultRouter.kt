/*
 * Routes a context by asking each scope in turn to match it. The first matching scope's pipelines
 * run on the computation scheduler. The matched route's action then runs on the main thread, and
 * the finished context goes to the handler. Contexts that are already finished or failed, contexts
 * that no scope matches, and unparsable URLs all reach the handler as failed contexts.
 */
package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.data.routing
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException

/**
 * Default implementation of [Router] interface.
 *
 * @property scopes the scopes in which to run the context.
 */
open class DefaultRouter(private val scopes: List<Scope>) : Router {

    companion object {
        private val errorUri = URI("app://error")
    }

    /**
     * Failed or cancelled contexts from the pipelines go straight to the handler. Any other state
     * needs the Route stored under the "route" key: its action runs with the context in routing
     * state, and the result is marked finished.
     */
    private fun processPipedContext(context: RoutingContext, function: (RoutingContext) -> Unit) {
        when (context.state) {
            is RoutingState.Failed -> return function(context)
            RoutingState.Cancelled -> return function(context)
            else -> {}
        }

        val route = context.data["route"]

        if (route != null && route is Route) {
            Util.runOnMainThread(Runnable {
                function(route.action(context.routing()).finished())
            })
        } else {
            // A missing or non-Route value is thrown here instead of being passed to the handler.
            throw AssertionError("expected route in RouterContext object")
        }
    }

    private fun runScope(scope: Scope, context: RoutingContext): Observable<RoutingContext> {
        return scope.processPipelines(Observable.just(context))
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        if (routingContext.state == RoutingState.Finished) {
            return handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-finished context")))
        }

        if (routingContext.state is RoutingState.Failed) {
            return handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-failed context")))
        }

        scopes.forEach { scope ->

            val context = scope.routeContext(routingContext)

            // A scope that fails to match is skipped. Matched stops the loop after subscribing,
            // because the return exits route itself. Any other state ends routing with a failure.
            when (context.state) {
                is RoutingState.Failed -> return@forEach
                is RoutingState.Matched -> {
                    runScope(scope, context)
                            .subscribeOn(Schedulers.computation())
                            .subscribe({
                                processPipedContext(it, handler)
                            }, {
                                // Pipeline errors are reported against the context as it was
                                // before piping, and non-Exception throwables are wrapped.
                                handler(context.failed(it as? Exception ?: RuntimeException(it)))
                            })
                    return
                }
                else -> return handler(context.failed(InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")))
            }
        }

        return handler(routingContext.failed(RouteMatchNotFoundException("could not find matching route")))
    }

    override fun navigate(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            handler(RoutingContext(errorUri, state = RoutingState.Failed(IllegalArgumentException("Invalid url"))))
            return
        }

        return route(RoutingContext(uri, data = contextData), handler)
    }
}
