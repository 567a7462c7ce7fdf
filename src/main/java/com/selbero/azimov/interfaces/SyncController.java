package com.selbero.azimov.interfaces;

/**
 * Syncs the user's data with the server along the main activity's life cycle.
 */
public interface SyncController extends LifeCycleObserver {
}
