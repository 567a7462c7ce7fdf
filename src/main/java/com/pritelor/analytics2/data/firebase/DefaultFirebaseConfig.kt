/*
 * Supplies the Firebase config from app settings: the enabled flag comes from the
 * CONFIG_firebase_analytics_enabled setting (passing true), and stored version data goes to the
 * global preference instance.
 */
package com.pritelor.analytics2.data.firebase

import com.selbero.azimov.Settings
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal

class DefaultFirebaseConfig : FirebaseConfig {
    override fun isEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_firebase_analytics_enabled", true)
    }

    override fun getPreference(): Preference {
        return PrefsGlobal.getInstance()
    }
}
