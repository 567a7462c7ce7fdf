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
        // Forwards the event and then returns the same instance unchanged.
        AdGallery$1.access$2000(event);
        return event;
    }
}
