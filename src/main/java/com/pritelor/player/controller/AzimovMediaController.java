package com.pritelor.player.controller;

import com.selbero.azimov.interfaces.LifeCycleObserver;

/**
 * Media controller.
 *
 */
public interface AzimovMediaController extends LifeCycleObserver {

}
