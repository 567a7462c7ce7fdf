package com.selbero.azimov.services;

/**
 * PENDING is set by RegistrationApi while a request is in flight.
 */
public enum RegistrationSession$STATE {

    // default state
    NONE,
    // registered
    REGISTERED,
    // unregistered
    UNREGISTERED,
    // pending
    PENDING;
}
