package com.selbero.azimov.otto;

/**
 * Posted on the bus when the status of a ticket changed.
 */
public class TicketStatusUpdate {
}
