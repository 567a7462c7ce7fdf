package com.selbero.azimov.pojo.otto;

/**
 * Bus event: the set of beacon actions in range changed.
 */
public class OnInRangeBeaconActionsChanged {
}
