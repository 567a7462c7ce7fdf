package com.pritelor.core.encryption

import android.content.Context
import com.pritelor.core.AppComponent
import com.selbero.azimov.interfaces.Preference

/**
 * Per-event preference files live under "com.pritelor.core.preferences." plus the event code. The
 * cached instances are reused until released.
 */
class SecureStorage(context: Context) : AppComponent {

    private val appContext = context

    // event code to secure preference
    private val eventPreferences = mutableMapOf<String, SecurePreference>()

    val globalPreference: Preference = SecurePreference(context, "com.pritelor.core.preferences.global")

    fun getEventPreference(eventCode: String): Preference {
        return eventPreferences.getOrPut(eventCode) {
            SecurePreference(appContext, "com.pritelor.core.preferences." + eventCode)
        }
    }

    /**
     * Clears the stored values as well as dropping the cached instance. An event code never opened
     * through this instance is not in the map, so nothing is cleared.
     */
    fun releaseEventPreference(eventCode: String) {
        eventPreferences.remove(eventCode)?.clearAll()
    }

    override fun onRelease() {

    }

}
