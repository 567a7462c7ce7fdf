package com.selbero.azimov.otto

/**
 * Posted on the bus when the push status (opt-in, inbox) changed.
 */
class PushStatusChanged
