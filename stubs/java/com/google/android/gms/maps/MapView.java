/*
 * Stand-in for play-services-maps' MapView (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). The view of a map, and its plain renderer: it holds the GoogleMap it hands to
 * getMapAsync's callback (on the main thread, once created) and draws what the map keeps: the tiles of its tile
 * overlays around the camera's target at the camera's zoom (web mercator, 256 pixel tiles), then each marker
 * as its icon (or a plain pin) with its title. A tap on it reaches the map's click listener with the point tapped.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The tiles read so far, by overlay and z/x/y (a tile is asked of its provider once, as the map caches it). */
    private final Map<TileOverlay, Map<String, Bitmap>> tilesRead = new HashMap<>();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A tap on the map hands the point tapped to the map's click listener, as the map does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }

    /** The x of a longitude on the world square (0..1). */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The y of a latitude on the world square (0..1, web mercator). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private Bitmap tile(TileOverlay overlay, int x, int y, int zoom) {
        Map<String, Bitmap> read = tilesRead.computeIfAbsent(overlay, o -> new HashMap<>());
        String key = zoom + "/" + x + "/" + y;
        if (!read.containsKey(key)) {
            Tile tile = overlay.getTile(x, y, zoom);
            read.put(key, tile != null && tile.data != null ? BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length) : null);
        }
        return read.get(key);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(232, 230, 224));
        int zoom = Math.round(map.getCameraPosition().zoom);
        int tiles = 1 << zoom;
        double worldSize = 256.0 * tiles;
        double left = worldX(map.getCameraPosition().target.longitude) * worldSize - getWidth() / 2.0;
        double top = worldY(map.getCameraPosition().target.latitude) * worldSize - getHeight() / 2.0;
        tilesRead.keySet().retainAll(map.getTileOverlays());
        for (TileOverlay overlay : map.getTileOverlays()) {
            for (int x = (int) Math.floor(left / 256); x * 256 < left + getWidth(); x++) {
                for (int y = Math.max(0, (int) Math.floor(top / 256)); y * 256 < top + getHeight() && y < tiles; y++) {
                    Bitmap image = tile(overlay, ((x % tiles) + tiles) % tiles, y, zoom);
                    if (image != null) {
                        int l = (int) Math.round(x * 256 - left);
                        int t = (int) Math.round(y * 256 - top);
                        canvas.drawBitmap(image, null, new Rect(l, t, l + 256, t + 256), null);
                    }
                }
            }
        }
        paint.setTextSize(28);
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float px = (float) (worldX(marker.getPosition().longitude) * worldSize - left);
            float py = (float) (worldY(marker.getPosition().latitude) * worldSize - top);
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon(), px - marker.getIcon().getWidth() / 2f, py - marker.getIcon().getHeight(), null);
            } else {
                paint.setColor(Color.rgb(200, 40, 40));
                canvas.drawCircle(px, py - 20, 14, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), px + 18, py - 12, paint);
            }
        }
    }
}
