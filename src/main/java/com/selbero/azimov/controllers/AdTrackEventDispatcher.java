package com.selbero.azimov.controllers;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Single shared instance that returns each TrackEvent unchanged (the event mapping AdController passes to analytics).
 */
public final class AdTrackEventDispatcher implements Function1 {
    public static final AdTrackEventDispatcher INSTANCE = new AdTrackEventDispatcher();

    private AdTrackEventDispatcher() {
    }

    @Override
    public final Object invoke(Object o) {
        return (TrackEvent) o;
    }
}
