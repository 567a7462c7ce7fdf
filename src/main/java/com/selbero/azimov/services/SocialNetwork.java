/*
 * Enumerates social network choices, each holding the lowercase key that toString returns; NONE
 * maps to "".
 */
package com.selbero.azimov.services;

/**
 * The supported social networks
 *
 */
public enum SocialNetwork {
    NONE(""),
    @Deprecated
    FACEBOOK("facebook"),
    @Deprecated
    LINKEDIN("linkedin");

    private final String name;

    SocialNetwork(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
