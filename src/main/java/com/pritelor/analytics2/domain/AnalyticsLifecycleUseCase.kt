/*
 * Turns the stream of activity lifecycle changes into application-level foreground and background
 * analytics events. startLifecycleTracking subscribes on the computation scheduler. It reduces the
 * stream to a running count of started activities, then to a STARTED or STOPPED state, and passes
 * each change of that state to trackLifecycle. trackLifecycle sends that change as a track event
 * through the component's track use case.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.ActivityMetrics
import com.pritelor.analytics2.ActivityMetrics.LifeCycle.*
import com.pritelor.analytics2.AnalyticsComponent
import com.selbero.azimov.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class AnalyticsLifecycleUseCase(private val analyticsComponent: AnalyticsComponent,
                                     private val activityMetrics: ActivityMetrics) {

    private val discardableLifecycles = listOf(ActivityMetrics.LifeCycle.STOPPED_CONFIG_CHANGE, DESTROYED, CREATED_SAVED, STARTED)

    private var subscription: Disposable? = null

    /**
     * Only STARTED and STOPPED map to events; any other lifecycle yields null and nothing is sent.
     */
    private fun trackLifecycle(cycle: ActivityMetrics.LifeCycle) {
        val event: TrackEvent? = when (cycle) {
            STARTED -> object : TrackEvent {
                override val name: String = "Application Opened"
                override val attributes: Map<String, Any> = emptyMap()
            }
            STOPPED -> object : TrackEvent {
                override val name: String = "Application Backgrounded"
                override val attributes: Map<String, Any> = emptyMap()
            }
            else -> null
        }

        if (event != null) {
            // Relies on the default anonymize, so the event is sent unchanged even when analytics
            // is anonymous.
            analyticsComponent.analyticsTrackUseCase.trackEvent(event)
        }
    }

    internal open fun startLifecycleTracking() {
        // The subscription is never reset here, so only the first call subscribes.
        if (subscription == null) {
            // Counts started activities; the application is in the foreground while the count is positive
            subscription = activityMetrics.lifeCycle
                    .doOnNext { Log.warn(TAG, "Activity lifecycle: $it") }
                    .lift(DiscardSequenceBufferTimed(DISCARD_MS.toLong(), TimeUnit.MILLISECONDS, discardableLifecycles))
                    .filter { it == STARTED || it == STOPPED || it == STOPPED_CONFIG_CHANGE }
                    .map {
                        // Example: STARTED, STARTED, STOPPED map to 1, 1, -1 and sum to 1, 2, 1.
                        // All of these map to STARTED, so one Application Opened is sent; a later
                        // STOPPED brings the sum to 0 and sends Application Backgrounded.
                        when (it) {
                            STARTED -> 1
                            STOPPED, STOPPED_CONFIG_CHANGE -> -1
                            else -> 0
                        }
                    }
                    .scan({ t1, t2 -> t1 + t2 })
                    .distinctUntilChanged()
                    .doOnNext { Log.warn(TAG, "Activity count: $it") }
                    .map { if (it > 0) STARTED else STOPPED }
                    .distinctUntilChanged()
                    .doOnNext { Log.warn(TAG, "Application lifecycle: $it") }
                    .subscribeOn(Schedulers.computation())
                    .subscribe({ trackLifecycle(it) }, { Log.verbose(TAG, it.message) })
        }
    }

    companion object {
        private const val DISCARD_MS = 5_000
        private const val TAG = "AnalyticsLifecycleUseCase"
    }

}
