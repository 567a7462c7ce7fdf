package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served):
 * keeps the screen name and the last hit sent, reports nothing.
 */
public class Tracker {
    private String screenName;
    private Map<String, String> lastHit = new HashMap<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void send(Map<String, String> params) {
        lastHit = new HashMap<>(params);
        if (screenName != null) lastHit.put("&cd", screenName);
    }

    /** The last hit handed to send (for tests). */
    public Map<String, String> getLastHit() {
        return lastHit;
    }
}
