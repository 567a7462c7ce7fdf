/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which the Maven registry here does not
 * serve. Written from the project's callers only; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

/**
 * A renderer of one track; receives the messages sent to it through the player.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
