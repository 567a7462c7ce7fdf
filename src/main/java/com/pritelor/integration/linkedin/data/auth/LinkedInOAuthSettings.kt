/*
 * Gives the LinkedIn OAuth values. The key, secret and error message are read from Settings on
 * each access, scopes come from Config, and the success redirect URL is fixed.
 */
package com.pritelor.integration.linkedin.data.auth

import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.R
import com.selbero.azimov.Settings

open class LinkedInOAuthSettings(private val config: Config) {

    /**
     * A missing key becomes an empty string, while the secret below stays nullable.
     */
    val apiKey: String
        get() = Settings.getString("AUTH_linkedin_key") ?: ""

    val apiSecret: String?
        get() = Settings.getString("AUTH_linkedin_secret")

    val loginErrorMessage: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_linkedin_login_error_message",
            R.string.login_failed_generic_msg
        )

    val configValue: String
        get() = config.scopes

    val successUrl: String
        get() = "https://oauth-redirect.example/success"
}
