/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use.
 */
package com.dorralio.livesafesdk.utils;

public final class Validate {
    private Validate() {
    }

    /**
     * Throws IllegalArgumentException with the message when the condition does not hold.
     */
    public static void bool(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
