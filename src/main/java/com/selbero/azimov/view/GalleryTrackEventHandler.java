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
        // Forwards the event to AdGallery and then returns the same instance unchanged.
        AdGallery.access$2200(event);
        return event;
    }
}
