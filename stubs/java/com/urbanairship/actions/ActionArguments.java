/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.actions;

import android.os.Bundle;

public class ActionArguments {
    private final ActionValue value;
    private final Bundle metadata;

    public ActionArguments(ActionValue value, Bundle metadata) {
        this.value = value;
        this.metadata = metadata == null ? new Bundle() : metadata;
    }

    public ActionValue getValue() {
        return value;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
