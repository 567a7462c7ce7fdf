/*
 * Turns logout events from the bus into navigation for one weakly held activity: a reset account
 * opens a route, a reset intro restarts the main activity in a fresh task, and a toast follows
 * either way. Events arrive only between registerBus and unregisterBus.
 */
package com.selbero.azimov.controllers

import android.app.Activity
import android.content.Intent
import com.squareup.otto.Subscribe
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.alert.AlertUtil
import java.lang.ref.WeakReference

/**
 * Controls the logout events.
 */
open class LogoutController(activity: Activity) : LifeCycleObserver {
    private val activityRef = WeakReference(activity)

    /**
     * Logged out.
     */
    @Subscribe
    open fun onAtttendeeLogout(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        handleLogout(attendeeLogout)
    }

    /**
     * Handle the logout.
     */
    protected open fun handleLogout(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Once the activity has been collected nothing happens, not even the toast.
        val activity = activityRef.get() ?: return

        // resetAccount wins when both flags are set, so the task is then not restarted.
        if (attendeeLogout.resetAccount) {
            ReplaceInfoUtil.openNav(Nav("/event_guide"))
        } else if (attendeeLogout.resetIntro) {
            val loaderIntent = Intent(activity, Loader.getMainActivityClass())
            loaderIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(loaderIntent)
        }

        AlertUtil.createToastForContext(activity).setMessageResource(R.string.l6).show()
    }

    fun registerBus() {
        BusProvider.register(this)
    }

    fun unregisterBus() {
        BusProvider.unregister(this)
    }
}
