/*
 * Routes paths under /debug to a single pipeline stage that starts Debug_Activity from the
 * Controller's context and then emits the routing context marked cancelled with a note. The
 * route's handler returns the context unchanged, and path matching is inherited from
 * SingleRouteScope.
 */
package com.pritelor.router.scope

import android.content.Intent
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.cancelled
import com.pritelor.router.data.withDebugNote
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable

/**
 * A scope which route to the debug screen
 */
class DebugRouteScope : SingleRouteScope(
    "/debug", listOf(
        DefaultPipeline(
            "Debug screen pipeline",
            listOf(PipelineStage(
                name = "Open the full debug screen",
                action = {
                    Controller.getContext().startActivity(
                        Intent(Controller.getContext(), Debug_Activity::class.java).apply {
                            // NEW_TASK lets the activity start from a non-activity context, and
                            // CLEAR_TASK removes the task's existing activities so the debug
                            // screen becomes its root.
                            addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                        }
                    )
                    Observable.just(it.cancelled("Opened the debug screen"))
                }
            ))
        )
    ),
    Route("*", "Routes to the debug screen") { it }
) {
    // Adds a debug note to the matched context once the loader's startup is complete
    override fun routeContext(routingContext: RoutingContext): RoutingContext =
        super.routeContext(routingContext).run {
            // The note is added to whatever the superclass returns, including a failed context for
            // a path outside the prefix.
            if (Loader.startupComplete) withDebugNote() else this
        }
}
