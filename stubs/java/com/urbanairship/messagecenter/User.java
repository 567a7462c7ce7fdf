/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.messagecenter;

import java.util.UUID;

/**
 * The message center user whose credentials answer the message body's HTTP auth.
 */
public class User {
    private final String id = UUID.randomUUID().toString();
    private final String password = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
