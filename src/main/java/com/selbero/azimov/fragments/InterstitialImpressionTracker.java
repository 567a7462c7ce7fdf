package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

/**
 * The event mapping InterstitialDialogFragment passes to analytics: returns the impression event unchanged.
 */
public final class InterstitialImpressionTracker implements Function1<InterstitialImpressionTrackEvent, InterstitialImpressionTrackEvent> {
    /**
     * Stateless singleton. invoke returns the
     * same event unchanged.
     */
    public static final InterstitialImpressionTracker INSTANCE = new InterstitialImpressionTracker();

    private InterstitialImpressionTracker() {
    }

    @Override
    public final InterstitialImpressionTrackEvent invoke(InterstitialImpressionTrackEvent it) {
        return it;
    }
}
