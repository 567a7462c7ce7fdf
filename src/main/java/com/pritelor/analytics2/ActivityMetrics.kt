/*
 * Turns the application's activity lifecycle callbacks into one stream of LifeCycle values. The
 * constructor registers the instance with the application, so every activity feeds the same
 * subject and events from different activities interleave without saying which activity sent them.
 * New subscribers get the latest value first.
 */
package com.pritelor.analytics2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ActivityMetrics(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * CREATED_SAVED marks a restore from saved state and STOPPED_CONFIG_CHANGE marks a stop for
     * recreation.
     */
    enum class LifeCycle {
        CREATED,
        CREATED_SAVED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        STOPPED_CONFIG_CHANGE,
        DESTROYED
    }

    /**
     * Before the first callback a subscriber receives nothing.
     */
    private val lifeCycleSubject: BehaviorSubject<LifeCycle> = BehaviorSubject.create()

    /**
     * Exposed as Observable so callers cannot push values.
     */
    val lifeCycle: Observable<LifeCycle>
        get() = lifeCycleSubject

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            lifeCycleSubject.onNext(LifeCycle.CREATED)
        } else {
            lifeCycleSubject.onNext(LifeCycle.CREATED_SAVED)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.DESTROYED)
    }

    override fun onActivityPaused(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.PAUSED)
    }

    override fun onActivityResumed(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.RESUMED)
    }

    override fun onActivityStarted(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.STARTED)
    }

    override fun onActivityStopped(activity: Activity) {
        // True when the activity stops only to be recreated, e.g. after rotation.
        if (activity.isChangingConfigurations) {
            lifeCycleSubject.onNext(LifeCycle.STOPPED_CONFIG_CHANGE)
        } else {
            lifeCycleSubject.onNext(LifeCycle.STOPPED)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Do nothing
    }
}
