/*
 * Supplies the texts for the in-app upgrade prompt and the database error dialog. Every property
 * is a getter, so each read calls Settings.getStringResource again with a SEMANTICS_ key and a
 * bundled string resource. Nothing is cached here.
 */
package com.pritelor.database

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Holds no state, so any instance returns the same texts as another.
 */
class DatabaseSemantics {
    /**
     * The four upgrade texts share the in_event_app_upgrade prefix in their resource names.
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

    /**
     * The dialog shown when the event database cannot be loaded (Loader.showDatabaseError): its
     * title, message, the retry button and the button that opens the update URL.
     */
    val title: String get() = Settings.getStringResource(
            "SEMANTICS_database_error_title",
            R.string.database_error_title
    )
    val message: String get() = Settings.getStringResource(
            "SEMANTICS_database_error_message",
            R.string.database_error_message
    )
    val retryLabel: String get() = Settings.getStringResource(
            "SEMANTICS_database_error_retry",
            R.string.database_error_retry
    )
    val openUrlLabel: String get() = Settings.getStringResource(
            "SEMANTICS_database_error_open_url",
            R.string.database_error_open_url
    )
}
