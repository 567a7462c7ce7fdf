package com.pritelor.proxy.data;

public enum ProxyEndpoint {

    /** Authentication */
    AUTH("auth"),

    /** Favorites Sync */
    FAV_SYNC("favs"),

    /** Registration */
    REGISTRATIONS("registrations"),

    /** Meetings */
    MEETINGS("meetings"),

    /** Websurveys */
    WEB_SURVEYS("websurveys"),

    /** Rec engine */
    RECOMMENDATIONS("recommendations"),

    /** Personal times */
    PERSONAL_TIMES("personal_time");


    /**
     * String carried by each constant. PERSONAL_TIMES maps to the singular "personal_time".
     */
    public final String method;

    ProxyEndpoint(String method) {
        this.method = method;
    }
}
