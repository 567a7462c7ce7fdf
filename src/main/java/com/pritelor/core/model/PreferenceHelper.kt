/*
 * Gives access to the global, current-sync and per-event Preference objects through open members,
 * so subclasses can supply other sources. Each getter fetches again on every access.
 */
package com.pritelor.core.model

import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.Sync

open class PreferenceHelper {
    open val globalPreference: Preference
        get() = PrefsGlobal.getInstance()

    open val syncPreference: Preference
        get() = Sync.getCurrentPreference()

    open fun getEventPreference(event: String): Preference {
        return Sync.getPreferences(event)
    }
}
