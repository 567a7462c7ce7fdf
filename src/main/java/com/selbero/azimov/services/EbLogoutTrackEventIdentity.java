/*
 * Singleton Kotlin Function1 passed with a logout track event; invoke casts the value to
 * EbLogoutTrackEvent and returns it, so any other type throws ClassCastException.
 */
package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

/**
 * Passes a logout track event through unchanged
 */
public final class EbLogoutTrackEventIdentity implements Function1 {
    public static final EbLogoutTrackEventIdentity INSTANCE = new EbLogoutTrackEventIdentity();

    private EbLogoutTrackEventIdentity() {}

    @Override
    public final Object invoke(Object value) {
        return (EbLogoutTrackEvent) value;
    }
}
