/*
 * Routes paths under /event_guide to a stage that either asks a logged-in multi-profile attendee
 * to log out or opens the event picker, then emits the routing context marked cancelled.
 * Observable.create runs this work when the pipeline subscribes. The activity to open, and the
 * context that starts it, depend on whether the routing context carries a live current activity.
 * The URL's skip cleanup flag decides whether cached state is cleared first.
 */
package com.pritelor.router.scope

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pritelor.config.CONFIG
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.cancelled
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import java.lang.ref.WeakReference

/**
 * A scope that will open the Event Picker
 *
 */
class EventPickerRouteScope : SingleRouteScope(
    "/event_guide", listOf(
        DefaultPipeline(
            "Event Guide pipeline",
            listOf(PipelineStage(
                name = "Open the Event Guide screen",
                action = { routingContext ->
                    Observable.create<RoutingContext> { emitter ->

                        // force logout mp
                        val accountApi = AttendeeApi.getInstance()

                        // In this branch only the logout dialog is shown: no activity is started
                        // and no cleanup runs, yet the context is still emitted as cancelled
                        // below.
                        if (accountApi.isLoggedIn && CONFIG.isAttendeeMultiProfile()) {
                            DialogController.showLogoutDialog(true)
                        } else {
                            val context: Context
                            val activityClazz: Class<*>
                            // A missing "currentActivity" key, a value that is not a
                            // WeakReference, or a cleared reference all leave currentActivity
                            // null.
                            val weakActivity = routingContext.data["currentActivity"] as? WeakReference<*>
                            val currentActivity = weakActivity?.get() as? Activity

                            // With a live activity, the picker class is started from that
                            // activity; otherwise the loader class is started from the
                            // Controller's context.
                            if (currentActivity != null) {
                                context = currentActivity
                                activityClazz = CONFIG.getMultieventPickerClass()
                            } else {
                                activityClazz = CONFIG.getLoaderClassname()
                                context = Controller.getContext()
                            }

                            // Check for skipping cleanup flag
                            val skipCleanup = Nav(
                                Uri.parse(routingContext.url.toString())
                            ).isSkipCleanup

                            // By default, cached preferences, the database name and the Loader's
                            // finished startup are cleared before opening the picker, so that the
                            // chosen event's database is opened. The URL can opt out with the skip
                            // cleanup flag.
                            if (!skipCleanup) {
                                PrefsCache.getInstance().clear()
                                product().getAppComponent(
                                    AppInfoProvider::class
                                ).setDbName(null)
                                Loader.startupComplete = false
                            }

                            // NEW_TASK lets the start succeed from a non-activity context;
                            // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance forward
                            // instead of stacking a new one.
                            val intent = Intent(context, activityClazz)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            )

                            context.startActivity(intent)
                        }

                        // Both branches reach this point, so the stage emits exactly one cancelled
                        // context and then completes. An exception thrown above skips these calls,
                        // and Observable.create passes it to the subscriber as an error.
                        emitter.onNext(routingContext.cancelled("Opened the Event Guide screen"))
                        emitter.onComplete()
                    }
                }
            ))
        )
    ),
    Route("*", "Routes to the Event Guide") { it }
)
