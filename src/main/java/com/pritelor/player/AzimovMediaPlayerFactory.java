package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

/**
 * Azimov media player factory.
 *
 */
public interface AzimovMediaPlayerFactory {

    /**
     * Creates a media player.
     *
     * @param context the context.
     * @param uri the URI.
     * @param audioTarget the audio target.
     * @return the media player that matches the given parameters.
     */
    AzimovMediaPlayer create(Context context, Uri uri, int audioTarget);
}
