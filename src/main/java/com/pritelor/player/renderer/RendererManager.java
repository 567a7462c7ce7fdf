package com.pritelor.player.renderer;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the track renderers of one media item for the player. Renderer 0 takes the video surface
 * and renderer 1 plays the audio; either may be absent (null).
 */
public interface RendererManager {

    /**
     * Nothing built yet.
     */
    int STATE_IDLE = 0;

    /**
     * The renderers are being built.
     */
    int STATE_BUILDING = 1;

    /**
     * The renderers are built and were handed to the listener.
     */
    int STATE_BUILT = 2;

    /**
     * Hears when the renderers are built.
     */
    interface EventListener {

        /**
         * The renderers are built; the array is indexed like getRenderer.
         *
         * @param trackRenderers the renderers.
         */
        void onRenderersReady(TrackRenderer[] trackRenderers);

        /**
         * The building state changed (STATE_IDLE, STATE_BUILDING or STATE_BUILT).
         *
         * @param state the new state.
         */
        void onStateChanged(int state);
    }

    /**
     * Sets the listener. The first listener set starts building the renderers; its calls arrive
     * later, on the main thread.
     *
     * @param eventListener the listener.
     */
    void setEventListener(EventListener eventListener);

    /**
     * @return how many renderer slots the player needs.
     */
    int getRendererCount();

    /**
     * @param index the renderer slot.
     * @return the renderer built for that slot, or null.
     */
    TrackRenderer getRenderer(int index);

    /**
     * @return STATE_IDLE, STATE_BUILDING or STATE_BUILT.
     */
    int getState();

    /**
     * Builds the renderers anew (from the start of the media) and hands them to the listener.
     */
    void prepare();

    /**
     * Drops the renderers and the listener.
     */
    void release();
}
