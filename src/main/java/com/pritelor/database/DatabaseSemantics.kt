package com.pritelor.database

import com.selbero.azimov.R
import com.selbero.azimov.Settings

class DatabaseSemantics {
    /**
     * The getter reads Settings on every access, so overrides apply without caching. The key
     * string must stay exactly as written.
     */
    val upgradeDismissLabel: String get() = Settings.getStringResource(
            "SEMANTICS_in_event_app_upgrade_dimiss",
            R.string.in_event_app_upgrade_dismiss
    )
    val upgradeMessage: String get() = Settings.getStringResource(
            "SEMANTICS_in_event_app_upgrade_message",
            R.string.in_event_app_upgrade_message
    )
    val upgradeOpenStoreLabel: String get() = Settings.getStringResource(
            "SEMANTICS_in_event_app_upgrade_open_store",
            R.string.in_event_app_upgrade_open_store
    )
    val upgradeTitle: String get() = Settings.getStringResource(
            "SEMANTICS_in_event_app_upgrade_title",
            R.string.in_event_app_upgrade_title
    )
}
