/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.utils;

public final class Validate {

    private Validate() {
    }

    /**
     * Throws IllegalArgumentException with the message when the condition is false.
     */
    public static void bool(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
