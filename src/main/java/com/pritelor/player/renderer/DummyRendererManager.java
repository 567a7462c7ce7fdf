/*
 * Reports zero renderer slots and a null renderer for every index, so nothing can play. prepare
 * posts one main-thread task that sets the state to built and hands the listener an empty array;
 * release cancels that task, drops the listener and returns to idle.
 */
package com.pritelor.player.renderer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;

/**
 * A renderer manager for media that cannot be played: it builds no renderers, so the player
 * stays idle.
 */
public class DummyRendererManager implements RendererManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private int state = STATE_IDLE;

    @Override
    public void setEventListener(EventListener eventListener) {
        // Only a first non-null listener set while idle starts a build; swapping listeners later
        // does not rebuild, but after release the next listener starts one again.
        final boolean first = this.eventListener == null && this.state == STATE_IDLE;
        this.eventListener = eventListener;
        if (first && eventListener != null) {
            prepare();
        }
    }

    @Override
    public int getRendererCount() {
        return 0;
    }

    @Override
    public TrackRenderer getRenderer(int index) {
        return null;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void prepare() {
        handler.post(() -> {
            // The state stays idle until this task runs, and no building state is ever reported.
            state = STATE_BUILT;
            final EventListener listener = eventListener;
            if (listener != null) {
                listener.onStateChanged(state);
                listener.onRenderersReady(new TrackRenderer[0]);
            }
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
        state = STATE_IDLE;
    }
}
