/*
 * Assembles the two deeplink routers, legacy and event, each as a DefaultRouter over an ordered
 * list of scopes that ends in a catch-all route on path "*". The instance methods pass the
 * builder's own scope list in as overrides, ahead of the built-in scopes, and use routeAction as
 * the catch-all's action. routeAction turns the context's "rawPath" into a fragment through Nav,
 * falling back to "firstScreenUri", and marks the context finished or failed. The event router
 * also puts the catch-all behind one pipeline of seven stages.
 */
package com.pritelor.router

import android.net.Uri
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.error.RouteMatchNotFoundException
import com.pritelor.router.scope.DebugRouteScope
import com.pritelor.router.scope.EventPickerRouteScope
import com.pritelor.router.scope.GetFirstScreenScope
import com.pritelor.router.scope.ShowComingSoonEventsRouteScope
import com.pritelor.router.scope.SingleRouteScope
import com.selbero.azimov.pojo.Nav

open class RouterBuilder {

    /**
     * Starts empty and nothing here adds to it; both build methods hand it over as overrideScopes,
     * so any scope it holds is placed ahead of the built-in ones.
     */
    private var scopes = mutableListOf<Scope>()

    fun buildEventRouter(): Router {
        return buildEventRouter(
            scopes,
            this::routeAction
        )
    }

    fun buildLegacyRouter(): Router {
        return buildLegacyRouter(
            scopes,
            this::routeAction
        )
    }

    /**
     * Requires data["rawPath"] to hold a String: a missing key or another type makes the cast
     * throw instead of returning a failed context. A fragment from the raw path wins, then one
     * from "firstScreenUri"; with neither, the context fails with RouteMatchNotFoundException.
     * withUpdates keeps the state, so finished() returns a Finished child of the updated copy
     * unless that copy is already Failed.
     */
    private fun routeAction(context: RoutingContext): RoutingContext {
        val uri = Uri.parse(context.data["rawPath"] as String)

        val nav = Nav(uri)

        val fragment = nav.createFragment()
        if (fragment != null) {
            return context
                .withUpdates(
                    mapOf("fragment" to fragment)
                )
                .finished()
        } else if (context.data.containsKey("firstScreenUri")) {
            val firstScreenUri = Uri.parse(context.data["firstScreenUri"] as String)
            val firstNav = Nav(firstScreenUri)
            if (firstNav.createFragment() != null) {
                return context.withUpdates(
                    mapOf("fragment" to firstNav.createFragment())
                ).finished()
            }
        }

        return context.failed(RouteMatchNotFoundException("Unrecognized deeplink."))
    }

    companion object {

        fun buildEventRouter(
            overrideScopes: List<Scope>,
            eventAction: (RoutingContext) -> RoutingContext
        ): Router {

            val eventRoute = Route(
                path = "*",
                description = "Routes all event deeplinks to the existing deeplink processor",
                action = eventAction
            )

            val eventPipelineStages = listOf(
                PipelineStageFactory.createEventExistsStage(),
                PipelineStageFactory.createComingSoonStage(),
                PipelineStageFactory.createCurrentEventStage(),
                PipelineStageFactory.createDeselectEventStage(),
                PipelineStageFactory.createEventLoginRequiredStage(),
                PipelineStageFactory.createSelectEventStage(),
                PipelineStageFactory.createGetFirstScreenPipelineStage()
            )

            val eventPipelines = listOf(
                DefaultPipeline("Event Selection Pipeline", eventPipelineStages)
            )

            // An empty prefix with path "*" makes this scope the catch-all, listed after every
            // override scope.
            val allScopes = (overrideScopes + listOf(
                SingleRouteScope("", eventPipelines, eventRoute)
            )).toMutableList()

            return DefaultRouter(allScopes)
        }

        fun buildLegacyRouter(
            overrideScopes: List<Scope>,
            legacyAction: (RoutingContext) -> RoutingContext
        ): Router {

            val legacyRoute = Route(
                path = "*",
                description = "Routes all legacy deeplinks to the existing deeplink processor",
                action = legacyAction
            )

            val legacyRouteScope = SingleRouteScope(
                prefix = "", route = legacyRoute
            )

            // Unlike the event router, the legacy catch-all scope carries no pipelines and comes
            // last, after four built-in scopes.
            val allRoutes = (overrideScopes +
                listOf(
                    DebugRouteScope(),
                    EventPickerRouteScope(),
                    ShowComingSoonEventsRouteScope(),
                    GetFirstScreenScope(),
                    legacyRouteScope
                )).toMutableList()

            return DefaultRouter(allRoutes)
        }
    }
}
