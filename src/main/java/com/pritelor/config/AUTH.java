package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Static accessors over Settings. Each call reads the current value and nothing is cached here, so
 * a changed setting takes effect on the next call. Every key carries the "AUTH_" prefix.
 */
public class AUTH {

    /**
     * Null when no external token is configured.
     */
    public static String getExternalAuthToken() {
        return Settings.getString("AUTH_external_auth_token");
    }

    public static String getHost() {
        return Settings.getString("AUTH_host");
    }

    public static String getWebHost() {
        return Settings.getString("AUTH_web_host");
    }

    public static String getWebHost2() {
        return Settings.getString("AUTH_web_host_2");
    }
}
