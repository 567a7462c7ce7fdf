package com.pritelor.core.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;

/**
 * Retrieves bitmaps from the database or from the app's drawable resources.
 */
public class BitmapSettings {

    private final Context context;
    private final KeyValueDbTable dbTable;

    public BitmapSettings(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    /**
     * Retrieve a bitmap stored in the database or installed as a drawable resource,
     * scaled down when it is larger than the given bounds.
     *
     * @param key        the key used to store the bitmap
     * @param maxWidth   the max width of the bitmap
     * @param maxHeight  the max height of the bitmap
     * @return a bitmap or null when not found
     */
    public synchronized Bitmap loadBitmap(String key, int maxWidth, int maxHeight) {
        // The lock covers the whole lookup, decode and scale, so concurrent calls on one instance
        // run one at a time.
        Bitmap bitmap = null;

        // A missing key, a null blob or bytes that fail to decode are swallowed here. Each leaves
        // bitmap null, so the drawable resource is tried next.
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                byte[] data = dbTable.getBlobValue(key);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
            }
        }

        // if still nothing, try to load it from the resources
        if (bitmap == null) {
            int id = Reflect.getResourceId("drawable", key);
            // An id of 0 means no drawable with this name.
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }

        // scale the bitmap down, keeping its aspect ratio, when it exceeds the bounds
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // This only shrinks. A bitmap within both bounds is returned at its own size.
            if (bitmapWidth > maxWidth || bitmapHeight > maxHeight) {

                int newWidth = 0;
                int newHeight = 0;
                // Width is scaled first, and integer division truncates: 2000x1000 with maxWidth
                // 500 gives 500x250.
                if (bitmapWidth > maxWidth) {
                    newWidth = maxWidth;
                    newHeight = bitmapHeight * maxWidth / bitmapWidth;
                } else {
                    newHeight = maxHeight;
                    newWidth = bitmapWidth * maxHeight / bitmapHeight;
                }
                if (newHeight > maxHeight) {
                    newHeight = maxHeight;
                    newWidth = bitmapWidth * maxHeight / bitmapHeight;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        }
        return bitmap;
    }

}
