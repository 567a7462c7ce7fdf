package com.selbero.azimov.otto;

/**
 * Posted on the bus when the sections of the details screen must be reloaded.
 */
public class RefreshDetailSections {
}
