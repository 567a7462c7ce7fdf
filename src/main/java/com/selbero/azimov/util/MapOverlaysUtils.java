/*
 * Sets up map tile overlays. One kind reads z/x/y PNG tiles from a local overlays folder. The
 * other paints every tile with one precomputed opaque white image. Both return the TileOverlay
 * that GoogleMap adds.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MapOverlaysUtils {

    /**
     * The folder where overaly tiles are stored
     */
    public static String getOverlaysFolder(Context context) {
        // Gives <files path>/overlays/ with a trailing separator.
        String overlayFolder = Model.getFilesPath(context) + File.separator + "overlays" + File.separator;

        final File folderFile = new File(overlayFolder);

        // create tiles folder if it doesn't exist
        if (!folderFile.exists()) {
            // A failed mkdirs is only logged. The path is returned anyway, so callers can receive
            // a folder that does not exist.
            if (!folderFile.mkdirs()) {
                Log.debug("com.selbero.azimov.util.MapOverlaysUtils", "getOverlaysFolder failed to create folder");
                Log.verbose("com.selbero.azimov.util.MapOverlaysUtils", "\t" + overlayFolder);
            }

        }

        return overlayFolder;
    }

    private static byte[] createBlankTileBytes() {
        // 256x256 matches the size passed to Tile below. RGB_565 has no alpha channel, so the tile
        // is fully opaque.
        final Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        final byte[] bitmapData = stream.toByteArray();
        // Only the encoded bytes are kept, so the bitmap's pixel memory can be released at once.
        bitmap.recycle();
        return bitmapData;
    }

    public static TileOverlay addFileTileOverlay(GoogleMap map, String folder) {
        // The format arguments are zoom, x, y, in that order, giving <folder>/z/x/y.png.
        final String urlTemplate = "file://" + folder + "/%d/%d/%d.png";
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(final int tx, final int ty, final int z) {
                final int x = tx;
                // flip the y axis of the tile grid
                final int y = (1 << z) - ty - 1;
                final String url = String.format(Locale.US, urlTemplate, z, x, y);
                URL u = null;
                try {
                    u = new URL(url);
                } catch (final MalformedURLException e) {
                    // A malformed URL is treated as a programming error, not as a missing tile.
                    throw new AssertionError(e);
                }
                return u;
            }
        };
        TileOverlayOptions opts = new TileOverlayOptions();
        opts.tileProvider(urlTileProvider);
        return map.addTileOverlay(opts);
    }

    public static TileOverlay addBlankTileOverlay(GoogleMap map) {
        final byte[] bitmapData = createBlankTileBytes();
        // The same byte array, encoded once, is returned for every x, y and zoom.
        TileProvider tileProvider = (x, y, zoom) -> new Tile(256,256,bitmapData);
        TileOverlayOptions opts = new TileOverlayOptions();
        opts.tileProvider(tileProvider);
        return map.addTileOverlay(opts);
    }
}
