package com.selbero.azimov.enums;

/**
 * Where a fragment is shown: alone, or as the master (left) or slave (right) panel of the dual panel
 * activity.
 */
public enum FragmentPlacement {
    INDEPENDENT,
    MASTER,
    SLAVE
}
