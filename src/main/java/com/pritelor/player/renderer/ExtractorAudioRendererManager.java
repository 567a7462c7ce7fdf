/*
 * Builds an audio-only renderer pair for one URI: slot 0 stays null and slot 1 gets a MediaCodec
 * audio renderer reading the URI through an extractor. prepare marks the state building at once,
 * then on the main thread announces building, creates the data source, sample source and renderer,
 * stores the new array and announces built and the renderers. The first non-null listener set
 * while idle starts prepare; release cancels a pending build and forgets the listener and
 * renderers.
 */
package com.pritelor.player.renderer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds an audio-only renderer set for a media URI: slot 0 (video) stays empty and slot 1 plays
 * the audio extracted from the URI.
 */
public class ExtractorAudioRendererManager implements RendererManager {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * With 64 KiB segments, 256 of them give the sample source a buffer target of 256 × 65,536 =
     * 16,777,216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private EventListener eventListener;
    /**
     * Two null slots until a build finishes, so getRenderer returns null for both before then.
     */
    private TrackRenderer[] renderers = new TrackRenderer[2];
    private int state = STATE_IDLE;

    public ExtractorAudioRendererManager(Context context, String userAgent, Uri uri) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        final boolean first = this.eventListener == null && this.state == STATE_IDLE;
        this.eventListener = eventListener;
        if (first && eventListener != null) {
            prepare();
        }
    }

    @Override
    public int getRendererCount() {
        return 2;
    }

    @Override
    public TrackRenderer getRenderer(int index) {
        // Out-of-range slots such as -1 or 2 give null instead of throwing.
        return index >= 0 && index < renderers.length ? renderers[index] : null;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void prepare() {
        state = STATE_BUILDING;
        handler.post(() -> {
            // The listener is read when the task runs, so one set after prepare but before the
            // task still hears it; with none, nothing is built.
            final EventListener listener = eventListener;
            if (listener == null) {
                return;
            }
            listener.onStateChanged(STATE_BUILDING);

            final DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
            final ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource,
                    new DefaultAllocator(BUFFER_SEGMENT_SIZE),
                    BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
            final TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                    MediaCodecSelector.DEFAULT);

            // A fresh array for each build, so an array already passed to onRenderersReady is not
            // changed by a later build or by release.
            renderers = new TrackRenderer[]{null, audioRenderer};
            state = STATE_BUILT;
            listener.onStateChanged(STATE_BUILT);
            listener.onRenderersReady(renderers);
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
        renderers = new TrackRenderer[2];
        state = STATE_IDLE;
    }
}
