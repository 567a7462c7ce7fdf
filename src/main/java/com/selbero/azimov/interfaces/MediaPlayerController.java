package com.selbero.azimov.interfaces;

/**
 * Plays the media a screen links to, along the screen's life cycle.
 */
public interface MediaPlayerController extends LifeCycleObserver {

    boolean isPlaying();

    void pausePlayback();

    void stopPlayback();

    /**
     * Register on the event bus (to receive the urls to play).
     */
    void registerBus();

    void unregisterBus();
}
