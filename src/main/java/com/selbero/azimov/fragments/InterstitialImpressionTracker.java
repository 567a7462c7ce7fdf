package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

/**
 * Passes an interstitial impression event through InterstitialDialogFragment and returns it.
 */
public final class InterstitialImpressionTracker implements Function1<InterstitialImpressionTrackEvent, InterstitialImpressionTrackEvent> {
    /**
     * Stateless singleton. invoke passes the event to InterstitialDialogFragment and returns the
     * same event unchanged.
     */
    public static final InterstitialImpressionTracker INSTANCE = new InterstitialImpressionTracker();

    private InterstitialImpressionTracker() {
    }

    @Override
    public final InterstitialImpressionTrackEvent invoke(InterstitialImpressionTrackEvent it) {
        InterstitialDialogFragment.access$2100(it);
        return it;
    }
}
