package com.selbero.azimov.otto;

/**
 * Posted on the bus when the start-up tasks on the event database finished.
 */
public class DbInitTaskedFinished {
}
