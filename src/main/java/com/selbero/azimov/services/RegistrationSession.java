package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * The registration of the user to a session: its states, the status shown to the user and the bus
 * event of a state change.
 */
public final class RegistrationSession {

    private RegistrationSession() {
    }

    /**
     * PENDING is set by RegistrationApi while a request is in flight.
     */
    public enum STATE {

        // default state
        NONE,
        // registered
        REGISTERED,
        // unregistered
        UNREGISTERED,
        // pending
        PENDING;
    }

    /**
     * A simple class to showcase the registration status to the user
     */
    public static class RegistrationStatus {

        /**
         * Every field stays null until a caller assigns it.
         */
        public String text = null;
        public Integer count = null;
        public Drawable icon = null;
        public Drawable secondaryIcon = null;
    }

    /**
     * On registration state changed
     */
    public static class OnRegistrationStateChanged {

        /**
         * Instances keep no fields, so the passed state is not stored.
         */
        public OnRegistrationStateChanged(STATE state) {

        }
    }
}
