/*
 * Exposes LiveSafe texts and feature switches as getters over Settings, so each read fetches the
 * current value rather than a cached one. Each text is read with a string resource id passed as
 * its default. The deeplink is a plain nullable string. The two boolean settings default to the
 * emergency feature being enabled and shown below the tip types.
 */
package com.pritelor.evblivesafe

import com.selbero.azimov.Settings

class ZensaRixConfig {
    val title: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_live_safe_title", R.string.live_safe_title)

    val emergencyCallText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_zensarix_emergency_call_text", R.string.zensarix_emergency_call_text)

    val emergencyCallDeeplink: String?
        get() = Settings.getString("CONFIG_zensarix_emergency_call_deeplink")

    /**
     * Defaults to false, so unless configured, TipListFragmentPresenter adds the emergency rows
     * after the tip type rows.
     */
    val isEmergencyFeatureAtTop: Boolean
        get() = Settings.getBoolean("CONFIG_zensarix_emergency_feature_at_top_of_list", false)

    /**
     * Defaults to true, so the emergency block appears unless a setting turns it off.
     */
    val isEmergencyFeatureEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_zensarix_emergency_feature_enabled", true)

    val emergencyHeader: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_zensarix_emergency_header", R.string.zensarix_emergency_header)

    val emergencyMessageButton: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_zensarix_emergency_message_button", R.string.zensarix_emergency_message_button)

    val emergencyStartCallButton: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_zensarix_emergency_start_call_button", R.string.zensarix_emergency_start_call_button)

    val emergencyStopTracking: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_zensarix_emergency_stop_tracking", R.string.zensarix_emergency_stop_tracking)

    val noInternetMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_live_safe_no_internet_message", R.string.live_safe_no_internet_message)

    val previousMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_live_safe_previous_message", R.string.live_safe_previous_message)

    val previousHeaderTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_live_safe_previous_header_title", R.string.live_safe_previous_header_title)

    val tipsHeaderTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_live_safe_tips_header_title", R.string.live_safe_tips_header_title)
}
