/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.automation;

public class InAppAutomation {
    private static final InAppAutomation INSTANCE = new InAppAutomation();
    private volatile boolean paused;

    public static InAppAutomation shared() {
        return INSTANCE;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
