/*
 * Resolves the first screen of the app for paths under /first-screen. The pipeline's only stage
 * comes from PipelineStageFactory, and the route's action turns a "firstScreenUri" entry in the
 * context data into a fragment. The pipeline and route live in the companion object so they can be
 * passed to the SingleRouteScope constructor, and every instance shares them.
 */
package com.pritelor.router.scope

import android.net.Uri
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.PipelineStageFactory
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.pojo.Nav

/**
 * Encapsulates the logic to return the [Fragment] for the first screen of the app
 */
class GetFirstScreenScope : SingleRouteScope("/first-screen", listOf(firstScreenPipeline), firstScreenRoute) {

    companion object {

        private val firstScreenPipeline = DefaultPipeline(
            pipelineName = "Get First Screen Pipeline", stages = listOf(PipelineStageFactory.createGetFirstScreenPipelineStage())
        )

        private val firstScreenRoute: Route = Route("*", "First Screen Route", ::firstScreenAction)

        // Builds the fragment for the first screen URI; if there is none, fails with a RouteMatchNotFoundException.
        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext {
            if (routingContext.data.containsKey("firstScreenUri")) {
                val firstScreenUrl = Uri.parse(routingContext.data["firstScreenUri"] as String)

                Nav(firstScreenUrl).apply {
                    // Only a non-null fragment finishes the context, with the fragment merged into
                    // its data under "fragment"; a null result falls through to the failure below.
                    if (createFragment() != null) {
                        return routingContext.withUpdates(mapOf("fragment" to createFragment())).finished()
                    }
                }
            }
            // Reached when the key is absent or Nav yields no fragment for the URI.
            return routingContext.failed(RouteMatchNotFoundException("Could not find first screen."))
        }
    }
}
