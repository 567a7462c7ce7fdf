package com.pritelor.push.urbanairship;

import com.pritelor.push.analytics.RichPushTappedTrackEvent;

import kotlin.jvm.functions.Function1;

/**
 * Passes a tapped rich push event on to the tracker unchanged.
 */
public final class RichPushTapTracker
    implements Function1<RichPushTappedTrackEvent, RichPushTappedTrackEvent> {

    /**
     * Holds no state, so one shared instance is reused for every track call.
     */
    public final static RichPushTapTracker instance = new RichPushTapTracker();

    private RichPushTapTracker() {
    }

    /**
     * Identity mapping: the event reaches the tracker unchanged.
     */
    public final RichPushTappedTrackEvent invoke(RichPushTappedTrackEvent event) {
        return event;
    }
}
