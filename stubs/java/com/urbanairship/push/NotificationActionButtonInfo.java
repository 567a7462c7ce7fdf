/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.push;

public class NotificationActionButtonInfo {
    private final String buttonId;
    private final boolean foreground;

    public NotificationActionButtonInfo(String buttonId, boolean foreground) {
        this.buttonId = buttonId;
        this.foreground = foreground;
    }

    public String getButtonId() {
        return buttonId;
    }

    public boolean isForeground() {
        return foreground;
    }
}
