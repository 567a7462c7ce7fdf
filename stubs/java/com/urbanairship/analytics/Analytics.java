/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.analytics;

public class Analytics {
    private volatile boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
