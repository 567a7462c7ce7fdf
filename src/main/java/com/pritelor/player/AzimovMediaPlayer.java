package com.pritelor.player;

/**
 * A generic azimov media player.
 *
 */
public interface AzimovMediaPlayer {

    /**
     * Event listener for the player.
     *
     */
    interface EventListener {

        /**
         * Called when player error is invoked.
         *
         * @param error the error.
         */
        void onError(Exception error);

        /**
         * Invoked when the player state has changed.
         *
         * @param playWhenReady plays when ready.
         * @param playbackState the playback state.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * Returns the current playback position.
     *
     * @return current playback position in milliseconds.
     */
    long getCurrentPosition();

    /**
     * Returns the duration of the media.
     *
     * @return the duration of the media in milliseconds.
     */
    long getDuration();

    /**
     * Returns the current playback state.
     *
     * @return the playback state.
     */
    int getState();

    /**
     * Returns whether playback will proceed when ready.
     *
     * @return true if playback will proceed when ready.
     */
    boolean isPlayWhenReady();

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMs the offset from the start in milliseconds.
     */
    void seekTo(long positionMs);

    /**
     * Set whether playback should proceed when ready.
     *
     * @param playWhenReady whether playback should proceed when ready.
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Returns an approximation of the current buffering position as a percentage of the duration.
     *
     * @return the buffering position as a percentage of the duration.
     */
    int getBufferPercentage();

    /**
     * Stops the player.
     */
    void stop();

    /**
     * Set the event listener for the player.
     *
     * @param eventListener the event listener.
     */
    void setEventListener(EventListener eventListener);

    /**
     * Sets the volume.
     *
     * @param v the volume.
     */
    void setVolume(float v);

    /**
     * Releases the resources held by player.
     */
    void release();
}
