/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which the Maven registry here does not
 * serve. Written from the project's callers only; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

/**
 * Renders the audio of a sample source. MSG_SET_VOLUME takes a Float from 0 to 1.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    private final SampleSource source;
    private volatile float volume = 1.0f;
    private volatile Runnable volumeChangedListener;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    public SampleSource getSource() {
        return source;
    }

    public float getVolume() {
        return volume;
    }

    void setVolumeChangedListener(Runnable listener) {
        this.volumeChangedListener = listener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME && message instanceof Float) {
            volume = (Float) message;
            Runnable listener = volumeChangedListener;
            if (listener != null) {
                listener.run();
            }
        }
    }
}
