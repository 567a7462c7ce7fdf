/*
 * Singleton Kotlin Function1 that trackLogin passes alongside a LoginTrackEvent; invoke returns
 * its argument cast to LoginTrackEvent, throwing ClassCastException otherwise.
 */
package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

/**
 * Passes a login track event through unchanged
 */
public final class LoginTrackEventIdentity implements Function1 {
    public static final LoginTrackEventIdentity INSTANCE = new LoginTrackEventIdentity();

    private LoginTrackEventIdentity() {}

    @Override
    public final Object invoke(Object value) {
        return (LoginTrackEvent) value;
    }
}
