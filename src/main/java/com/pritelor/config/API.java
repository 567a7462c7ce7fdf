package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Static accessors over Settings. Each call reads the current value and nothing is cached here, so
 * a changed setting takes effect on the next call. Every key carries the "API_" prefix.
 */
public class API {

    /**
     * An empty default means no API is configured.
     */
    public static String getApiUrl() {
        return Settings.getStringWithDefault("API_url", "");
    }

    public static String getTicketStatusUrl() {
        return Settings.getString("API_ticket_status_url");
    }
}
