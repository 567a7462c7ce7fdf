package com.pritelor.push.service

import com.pritelor.push.config.PushConfig
import com.selbero.azimov.model.Prefs

/**
 * The base push service class
 */
abstract class DefaultPushService(
    val config: PushConfig
) :
    PushService {

    /**
     * Check to see if the user has opted-in to push notifications, defaults to true
     */
    override val isOptedIn: Boolean get() {
        // Users who never chose are treated as opted in; setOptedIn writes the same key.
        return Prefs.getDefault().getBoolean2("pref_is_opted_in", true)
    }

    /**
     * Set the opt-in value
     */
    override fun setOptedIn(optedIn: Boolean) {
        Prefs.getDefault().putBoolean2("pref_is_opted_in", optedIn)
    }

}
