package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * Banner interface
 */
public interface IBanner {


    /**
     * @return A long ID for this object
     */
    long getSerial();


    /**
     * Load this object's image
     *
     * @param context   The context to work with
     * @param useCache  Use the disk cache (ie. fast load)
     * @param useNetork Use the network if allowed (ie. slow load)
     * @param listener  The listener for loading processes
     */
    void loadImage(final Context context, boolean useCache, boolean useNetork, final FileCache.ListenerBitmap listener);


    /**
     * @return The image for this object
     */
    String getImageUrl();

    /**
     * @return A user-friendly String describing object
     */
    String name();
}
