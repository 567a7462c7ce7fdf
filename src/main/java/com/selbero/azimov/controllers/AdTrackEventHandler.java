package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Single shared instance that hands each TrackEvent to AdController.access$2000 and returns it.
 */
public final class AdTrackEventHandler implements Function1 {
    public static final AdTrackEventHandler INSTANCE = new AdTrackEventHandler();

    private AdTrackEventHandler() {
    }

    @Override
    public final Object invoke(Object o) {
        TrackEvent trackEvent = (TrackEvent) o;
        AdController.access$2000(trackEvent);
        return trackEvent;
    }
}
