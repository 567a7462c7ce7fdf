package com.selbero.azimov.enums;

/**
 * A panel of the dual panel activity: left is the master, right the slave.
 */
public enum Side {
    left,
    right
}
