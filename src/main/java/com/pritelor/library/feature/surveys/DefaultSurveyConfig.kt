/*
 * Supplies survey sync settings from remote Settings: sync defaults to enabled, and the base URL
 * falls back to a bundled string resource.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

open class DefaultSurveyConfig constructor(
    private val context: Context
) : SurveyConfig {

    override val isEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_surveys_sync_enabled", true)

    override val url: String
        get() = Settings.getString("CONFIG_surveys_base_url") ?: context.getString(R.string.surveys_base_url)

}
