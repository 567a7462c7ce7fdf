package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Single shared instance that hands each TrackEvent to AdController.access$2100 and returns it.
 */
public final class AdTrackEventDispatcher implements Function1 {
    public static final AdTrackEventDispatcher INSTANCE = new AdTrackEventDispatcher();

    private AdTrackEventDispatcher() {
    }

    @Override
    public final Object invoke(Object o) {
        TrackEvent trackEvent = (TrackEvent) o;
        AdController.access$2100(trackEvent);
        return trackEvent;
    }
}
