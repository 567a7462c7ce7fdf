/*
 * Routes events through one shared MainThreadBus held in a static field, so every caller posts to,
 * registers with and unregisters from the same bus.
 */
package com.selbero.azimov.model.otto;

import com.squareup.otto.Bus;

/**
 * Provides management and communication for the otto bus
 */
public final class BusProvider {
    private static final Bus bus = new MainThreadBus();

    public static void post(final Object object) {
        bus.post(object);
    }

    public static void register(final Object object) {
        // An IllegalArgumentException from the bus is swallowed, so a bad registration call fails
        // silently.
        try {
            bus.register(object);
        } catch (IllegalArgumentException iae) {
            // Ignore
        }
    }

    public static void unregister(final Object object) {
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException iae) {
            // Ignore
        }
    }
}
