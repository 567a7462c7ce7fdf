package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Single shared instance that returns each TrackEvent unchanged (the event mapping AdController passes to analytics).
 */
public final class AdTrackEventHandler implements Function1 {
    public static final AdTrackEventHandler INSTANCE = new AdTrackEventHandler();

    private AdTrackEventHandler() {
    }

    @Override
    public final Object invoke(Object o) {
        return (TrackEvent) o;
    }
}
