/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.channel;

public class NamedUser {
    private volatile String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
