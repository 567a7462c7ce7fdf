package com.selbero.azimov.listeners;

/**
 * Computes a boolean (e.g. a value to cache).
 */
public interface BooleanRunnable {

    boolean run();
}
