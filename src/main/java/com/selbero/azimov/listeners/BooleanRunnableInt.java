package com.selbero.azimov.listeners;

/**
 * Decides a boolean from an int (e.g. whether a response code is accepted).
 */
public interface BooleanRunnableInt {

    boolean run(int value);
}
