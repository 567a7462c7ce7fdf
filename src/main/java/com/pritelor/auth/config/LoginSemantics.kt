/*
 * Supplies the texts for the login screen. Each value is read from Settings on every access, and a
 * bundled string resource is the fallback.
 */
package com.pritelor.auth.config

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 *
 * SEMANTICS settings specific to the Login process.
 */
class LoginSemantics {

    companion object {

        val headerTitle: String
            get() = Settings.getStringOrDefaultResource("SEMANTICS_login_header_title", R.string.login_header_event_name)

        /**
         * Reads the same settings key as emailSentToast, so one configured value serves both
         * toasts; only their fallback resources differ.
         */
        val resentEmailToast: String
            get() = Settings.getStringOrDefaultResource("SEMANTICS_login_toast_email_successfully_sent", R.string.login_toast_email_successfully_resent)

        val emailSentToast: String
            get() = Settings.getStringOrDefaultResource("SEMANTICS_login_toast_email_successfully_sent", R.string.login_toast_email_successfully_sent)

        /**
         * The validation messages follow the same key-with-resource-fallback pattern, one for each
         * input check.
         */
        val emptyEmailMessage: String get() = Settings.getStringOrDefaultResource("SEMANTICS_login_validation_empty_email", R.string.login_validation_empty_email)

        val emptyPasswordMessage: String get() = Settings.getStringOrDefaultResource("SEMANTICS_login_validation_empty_password", R.string.login_validation_empty_password)

        val emptyUsernameMessage: String get() = Settings.getStringOrDefaultResource("SEMANTICS_login_validation_empty_username", R.string.login_validation_empty_username)

        val invalidEmailMessage: String get() = Settings.getStringOrDefaultResource("SEMANTICS_login_validation_invalid_email", R.string.login_validation_invalid_email)
    }
}
