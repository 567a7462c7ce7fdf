/*
 * Exposes push settings that are read again on every property access, so changed values apply
 * without a new instance. Three values and the visibility flag come from Settings keys with
 * fallback defaults, while isEnabled checks two string resources.
 */
package com.pritelor.push.urbanairship.config

import com.pritelor.push.config.DefaultPushConfig
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.Settings

class UrbanAirshipPushConfig : DefaultPushConfig() {
    override val cacheDuration: Long
        get() {
            return Settings.getLong(
                "CONFIG_urban_airship_geo_push_min_seconds", 180L
            )
        }

    override val scale: Float
        get() {
            return Settings.getFloat(
                "CONFIG_urban_airship_geo_push_min_distance", 150f
            )
        }

    override val label: String
        get() {
            // Lowercased, so a stored "Balanced" comes back as "balanced".
            return Settings.getStringOrDefault(
                "CONFIG_urban_airship_geo_push_accuracy", "balanced"
            ).lowercase()
        }

    override val isEnabled: Boolean
        get() {
            val context = Controller.appContext
            // True only if neither resource is blank.
            return !context.getString(R.string.push_notification_app_secret).isBlank() &&
                    !context.getString(R.string.push_notification_app_key).isBlank()
        }

    override val isVisible: Boolean
        get() {
            return Settings.getBoolean(
                "CONFIG_urban_airship_geo_push_enabled", false
            )
        }
}
