/*
 * Exposes the account help settings kept in the app configuration: the password reset link, help
 * and contact links, and two feature flags.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;

public class AccountHelpConfiguration {

    public String getResetUrl(String target) {
        String url = CONFIG.getFavoriteSyncForgotPassword();
        if (url == null) {
            // Used when the configuration has no reset URL; the %s receives the target.
            url = "https://passwordreset.example/?pid=%s";

        }
        // String.format puts the target at %s, so a format "…?pid=%s" with target "abc" gives
        // "…?pid=abc"; a URL without %s is returned unchanged.
        return String.format(url, target);
    }

    public String getHelpUrl() {
        return CONFIG.getFavoriteSyncNewAccount();
    }

    public String getContactUrl() {
        return CONFIG.getFavoriteSyncEmailSupport();
    }

    public boolean isResetEnabled() {
        return CONFIG.isPasswordRecoveryEnabled();
    }

    public boolean isSupportEnabled() {
        // Reports the passwordless-login flag from the configuration.
        return CONFIG.isPasswordlessLoginEnabled();
    }

    public boolean hasHelpUrl(){
        // Both null and empty count as missing here, while hasContactUrl only treats null as
        // missing.
        return !TextUtils.isEmpty(getHelpUrl());
    }

    public boolean hasContactUrl(){
        return getContactUrl()!= null;
    }

}
