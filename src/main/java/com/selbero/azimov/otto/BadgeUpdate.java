package com.selbero.azimov.otto;

/**
 * Posted on the bus when the badges (unread counts) of the profile changed.
 */
public class BadgeUpdate {
}
