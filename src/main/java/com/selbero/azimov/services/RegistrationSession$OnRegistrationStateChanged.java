package com.selbero.azimov.services;

/**
 * On registration state changed
 */
public class RegistrationSession$OnRegistrationStateChanged {

    /**
     * Instances keep no fields, so the passed state is not stored.
     */
    public RegistrationSession$OnRegistrationStateChanged(RegistrationSession$STATE state) {

    }
}
