/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which the Maven registry here does not
 * serve. Written from the project's callers only; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the media of the first audio renderer (a MediaCodecAudioTrackRenderer over an
 * ExtractorSampleSource) with a MediaPlayer. Listener calls arrive on the main thread.
 */
final class MediaPlayerExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercentage;

    MediaPlayerExoPlayer(int rendererCount, int minBufferMs, int minRebufferMs) {
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized void prepare(TrackRenderer... renderers) {
        releasePlayer();
        audioRenderer = null;
        // Only the first audio renderer over an ExtractorSampleSource is played; any other
        // renderer, such as a video one, is ignored, unlike ExoPlayer, which renders each track it
        // is given.
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioTrackRenderer
                && ((MediaCodecAudioTrackRenderer) renderer).getSource() instanceof ExtractorSampleSource) {
                audioRenderer = (MediaCodecAudioTrackRenderer) renderer;
                break;
            }
        }
        if (audioRenderer == null) {
            setState(STATE_IDLE);
            return;
        }
        ExtractorSampleSource source = (ExtractorSampleSource) audioRenderer.getSource();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        bufferedPercentage = 0;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
            if (source.getDataSource() instanceof DefaultUriDataSource) {
                DefaultUriDataSource dataSource = (DefaultUriDataSource) source.getDataSource();
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", dataSource.getUserAgent());
                player.setDataSource(dataSource.getContext(), source.getUri(), headers);
            } else {
                player.setDataSource(source.getUri().toString());
            }
        } catch (Exception e) {
            reportError(e);
            return;
        }
        final MediaCodecAudioTrackRenderer renderer = audioRenderer;
        renderer.setVolumeChangedListener(() -> applyVolume(renderer));
        player.setOnPreparedListener(mp -> {
            synchronized (MediaPlayerExoPlayer.this) {
                if (mp != mediaPlayer) {
                    return;
                }
                applyVolume(renderer);
                if (playWhenReady) {
                    mp.start();
                }
            }
            setState(STATE_READY);
        });
        // Buffering progress only updates this percentage; the state never becomes
        // STATE_BUFFERING, which ExoPlayer reports while it waits for data.
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        setState(STATE_PREPARING);
        player.prepareAsync();
    }

    private synchronized void applyVolume(MediaCodecAudioTrackRenderer renderer) {
        if (mediaPlayer != null && renderer == audioRenderer) {
            mediaPlayer.setVolume(renderer.getVolume(), renderer.getVolume());
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (this) {
            this.playWhenReady = playWhenReady;
            if (mediaPlayer != null && playbackState == STATE_READY) {
                if (playWhenReady) {
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
        final int state = getPlaybackState();
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        // A seek made before the player is ready is dropped here, whereas ExoPlayer keeps it and
        // starts playback from that position.
        if (mediaPlayer != null && playbackState >= STATE_BUFFERING) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public synchronized void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        releasePlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Messages are handled on the main thread in this stub, not on a playback thread as in
        // ExoPlayer.
        mainHandler.post(() -> deliver(target, messageType, message));
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        deliver(target, messageType, message);
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            reportError(e);
        }
    }

    @Override
    public synchronized long getDuration() {
        if (mediaPlayer == null || playbackState < STATE_BUFFERING) {
            return UNKNOWN_TIME;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (mediaPlayer == null || playbackState < STATE_BUFFERING) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    private void setState(int state) {
        final boolean ready;
        synchronized (this) {
            playbackState = state;
            ready = playWhenReady;
        }
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    private void reportError(Exception e) {
        synchronized (this) {
            playbackState = STATE_IDLE;
        }
        final ExoPlaybackException error = e instanceof ExoPlaybackException
            ? (ExoPlaybackException) e : new ExoPlaybackException(e);
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }
}
