/*
 * Reads login feature flags from Settings on every access, using built-in defaults.
 */
package com.pritelor.auth.config

import com.selbero.azimov.Settings

/**
 *
 * Login CONFIG settings
 */
open class LoginConfig {

    open val isMagicLinkEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_login_magic_link_enabled", false)

    /**
     * Falls back to the path "recaptcha" when unset.
     */
    open val recaptchaWebPath: String get() = Settings.getStringOrDefault("CONFIG_login_recaptcha_webpath", "recaptcha")
}
