/*
 * Builds a GenericAzimovMediaPlayer around a renderer manager chosen from two target codes.
 */
package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

import com.pritelor.player.renderer.DummyRendererManager;
import com.pritelor.player.renderer.ExtractorAudioRendererManager;
import com.pritelor.player.renderer.RendererManager;
import com.google.android.exoplayer.util.Util;
import com.selbero.azimov.R;

/**
 * Generic implementation of the media player factory.
 *
 */
public class GenericAzimovMediaPlayerFactory implements AzimovMediaPlayerFactory {

    @Override
    public AzimovMediaPlayer create(Context context, Uri uri, int audioTarget) {
        // The caller's audioTarget fills createPlayer's videoTarget slot and the fourth argument
        // is fixed at 3. Through create, an extractor-based manager is therefore built only when
        // audioTarget is 0.
        return createPlayer(context, uri, audioTarget, 3);
    }

    public AzimovMediaPlayer createPlayer(Context context, Uri uri, int videoTarget,
                                          int audioTarget) {
        RendererManager manager;
        // Any other pair, such as 1 and 3, gets a DummyRendererManager.
        if (videoTarget != 0 || audioTarget != 3) {
            manager = new DummyRendererManager();
        } else {
            final String userAgent = Util.getUserAgent(context, context.getString(R.string.D0));
            manager = new ExtractorAudioRendererManager(context, userAgent, uri);
        }

        return new GenericAzimovMediaPlayer(manager);
    }
}
