package com.selbero.azimov.view;

import com.pritelor.analytics2.domain.TrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Stateless, so every caller shares INSTANCE.
 */
public final class GalleryTrackEventHandler implements Function1 {
    public static final GalleryTrackEventHandler INSTANCE = new GalleryTrackEventHandler();

    private GalleryTrackEventHandler() {}

    @Override
    public final Object invoke(Object o) {
        TrackEvent event = (TrackEvent) o;
        // The event mapping AdGallery passes to analytics: returns the same instance unchanged.
        return event;
    }
}
