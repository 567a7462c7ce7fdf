package com.pritelor.ui.theming.config

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Provides configuration settings for the theming system, such as the base URL of the
 * theme service backend.
 *
 * The endpoint can be overridden through the app's `Settings`; otherwise a default
 * from resources is used.
 *
 * @property context Context used to access default string resources.
 */
open class ThemingConfig(private val context: Context) {

    /**
     * serviceBaseUrl is a getter, so this key is looked up on every read. A non-null Settings
     * value always wins over the string resource.
     */
    companion object {
        // Settings key used to retrieve a custom theme service URL
        private const val THEMING_SERVICE_BASE_URL_SETTINGS_KEY = "CONFIG_theming_service_base_url"
    }

    /**
     * Returns the base URL of the theme service. Looks first in `Settings` for a custom override,
     * then falls back to a default string resource if not found.
     */
    open val serviceBaseUrl: String
        get() = Settings.getString(THEMING_SERVICE_BASE_URL_SETTINGS_KEY)
            ?: context.getString(R.string.theming_service_base_url)
}
