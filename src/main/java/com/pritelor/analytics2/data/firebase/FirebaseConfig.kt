/*
 * Gives FirebaseAnalyticsService its on/off switch and the preference store for version tracking.
 */
package com.pritelor.analytics2.data.firebase

import com.selbero.azimov.interfaces.Preference

interface FirebaseConfig {
    fun isEnabled(): Boolean
    fun getPreference(): Preference
}
