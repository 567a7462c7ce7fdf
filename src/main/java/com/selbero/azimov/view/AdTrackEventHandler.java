package com.selbero.azimov.view;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless, so every caller shares INSTANCE.
 */
public final class AdTrackEventHandler implements Function1 {
    public static final AdTrackEventHandler INSTANCE = new AdTrackEventHandler();

    private AdTrackEventHandler() {}

    @Override
    public final Object invoke(Object o) {
        TrackEvent event = (TrackEvent) o;
        // The event mapping AdGallery passes to analytics: returns the same instance unchanged.
        return event;
    }
}
