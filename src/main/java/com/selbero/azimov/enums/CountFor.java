package com.selbero.azimov.enums;

/**
 * What a session live count is taken for.
 */
public enum CountFor {
    messages,
    polls
}
