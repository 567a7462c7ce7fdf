package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event asking the foreground activity to show the alert that a navigation carries
 * (alert message, ok / cancel labels and links).
 */
public class AlertInfo {
    private final Nav nav;

    public AlertInfo(Nav nav) {
        this.nav = nav;
    }

    /**
     * @return the navigation holding the alert parameters
     */
    public Nav getNav() {
        return nav;
    }
}
