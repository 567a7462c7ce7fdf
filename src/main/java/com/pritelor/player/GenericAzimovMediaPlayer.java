/*
 * Adapts an ExoPlayer to the AzimovMediaPlayer interface, with a RendererManager supplying the
 * track renderers. The constructor registers this object as listener of both. The manager then
 * reports back through onRenderersReady, which delivers the surface to renderer 0 and prepares the
 * player with those renderers. Player errors and state changes go to one EventListener. While the
 * manager is in state 1, playback state 2 is reported both by getState and by the manager's state
 * callback, and state 2 coming from the ExoPlayer itself is not forwarded.
 */
package com.pritelor.player;

import android.view.Surface;

import com.pritelor.config.CONFIG;
import com.pritelor.player.renderer.RendererManager;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Concrete implementation of the azimov media player.
 *
 */
public class GenericAzimovMediaPlayer
        implements AzimovMediaPlayer, ExoPlayer.Listener, RendererManager.EventListener {

    protected ExoPlayer player;
    protected RendererManager rendererManager;
    protected Surface surface;
    protected EventListener eventListener;

    /**
     * Creates the generic azimov media player.
     *
     * @param rendererManager the renderer manager.
     */
    public GenericAzimovMediaPlayer(RendererManager rendererManager) {
        this.rendererManager = rendererManager;
        this.rendererManager.setEventListener(this);

        final int bufferSizeMs = CONFIG.getAndroidMediaPlayerMinBufferMs();
        final int bufferRepeatSizeMs = CONFIG.getAndroidMediaPlayerMinRebufferMs();
        // The renderer count is fixed here, before any renderer is built, so the manager must
        // report it up front. The minimum buffer and rebuffer times come from CONFIG in
        // milliseconds.
        this.player = ExoPlayer.Factory.newInstance(this.rendererManager.getRendererCount(), bufferSizeMs,
                bufferRepeatSizeMs);

        player.addListener(this);
    }

    /**
     * Sends the surface to the first renderer, choosing the player message call by the flag.
     *
     * @param enabled selects which of the two message calls is used.
     */
    private void setRendererEnabled(boolean enabled) {
        final TrackRenderer renderer = this.rendererManager.getRenderer(0);
        if (renderer == null) {
            return;
        }

        if (enabled) {
            // sendMessage queues the message and returns at once, while blockingSendMessage waits
            // until the renderer has handled it.
            player.sendMessage(renderer, 1, surface);
        } else {
            player.blockingSendMessage(renderer, 1, surface);
        }
    }

    @Override
    public void release() {
        // The player is released before the renderer manager, and clearing the listener keeps
        // later player events from reaching the caller.
        player.release();

        rendererManager.release();
        this.eventListener = null;
    }

    // ----------------------------------------------------------------------------------- //
    //  EXO-PLAYER LISTENER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The field is read into a local once, so it cannot change between the null check and the
        // call.
        final EventListener eventListener = this.eventListener;
        if (eventListener != null) {
            eventListener.onError(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        final EventListener eventListener = this.eventListener;
        // Playback state 2 from the ExoPlayer is dropped; that state reaches the listener only
        // through onStateChanged below.
        if (eventListener != null && playbackState != 2) {
            eventListener.onStateChanged(playWhenReady, playbackState);
        }
    }

    // ----------------------------------------------------------------------------------- //
    //  RENDERER MANAGER LISTENER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public void onRenderersReady(TrackRenderer[] trackRenderers) {
        // Passing false takes the blocking path, so the surface reaches renderer 0 before prepare
        // is called.
        setRendererEnabled(false);
        player.prepare(trackRenderers);
    }

    @Override
    public void onStateChanged(int state) {
        final EventListener eventListener = this.eventListener;
        // While the renderers are loading, report playback state 2.
        if (eventListener != null && state == 1) {
            final boolean playWhenReady = player.getPlayWhenReady();
            eventListener.onStateChanged(playWhenReady, 2);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    // ----------------------------------------------------------------------------------- //
    //  AZIMOV MEDIA PLAYER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getState() {
        // While the renderers are still loading, report
        // playback state 2 instead of the player's state.
        //
        if (rendererManager.getState() == 1) {
            return 2;
        }

        return player.getPlaybackState();
    }

    @Override
    public boolean isPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        player.seekTo(time);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void stop() {
        // Stopping goes through the renderer manager's prepare call; the ExoPlayer itself is not
        // stopped here.
        rendererManager.prepare();
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void setVolume(float v) {
        final TrackRenderer renderer = this.rendererManager.getRenderer(1);
        if (renderer == null) {
            return;
        }

        // The volume is clamped into 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0. Without
        // renderer 1 the method returns earlier and does nothing.
        v = Math.min(Math.max(v, 0.0f), 1.0f);
        player.blockingSendMessage(renderer, 1, v);
    }
}
