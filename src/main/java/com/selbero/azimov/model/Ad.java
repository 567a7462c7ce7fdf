/*
 * An ad banner backed by one advertising_banners row: load runs QUERY for this serial and fills
 * the fields by column position, and getImageUrl calls ensureLoaded before returning linkUrl.
 * loadImage picks an image URL for the device shape and either fetches it remotely or falls back
 * to a stored picture column.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;

import net.sqlcipher.SQLException;

public class Ad extends DataObject implements IBanner {
    private static final RowQuery QUERY = new RowQuery("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url  FROM advertising_banners WHERE serial = ?1") {
        @Override
        protected void hydrateFromCursor(DataObject obj, Cursor c) throws SQLException {
            final Ad ad = (Ad) obj;

            ad.name = SqliteDB.getStringOr(c, 0, null);
            ad.sponsor = SqliteDB.getStringOr(c, 1, null);
            ad.linkUrl = SqliteDB.getStringOr(c, 2, null);
            ad.timeStart = SqliteDB.getDate(c, 3);
            ad.timeStop = SqliteDB.getDate(c, 4);
            ad.gpsLat = SqliteDB.getDouble(c, 5);
            ad.gpsLong = SqliteDB.getDouble(c, 6);
            // picture_url is kept in description, with "" for NULL, and getImageUrl(boolean,
            // boolean) returns that value once it is set.
            ad.description = SqliteDB.getStringOr(c, 7, "");
        }
    };

    String sponsor;
    String linkUrl;
    Date timeStart, timeStop;
    Double gpsLat, gpsLong;

    public Ad(long serial) {
        super(serial);
    }

    @Override
    public String getImageUrl() {
        ensureLoaded();
        return linkUrl;
    }

    @Override
    public void loadImage(Context context, boolean isTablet, boolean isLandscape, FileCache.ListenerBitmap listener) {
        final String url = getImageUrl(isTablet, isLandscape);
        // An empty URL means no remote image, so the listener gets an image from a blob column
        // chosen like the URL: dual-landscape then picture on tablet landscape, full-landscape,
        // iPad then picture on tablet portrait, plain picture on phones.
        if (TextUtils.isEmpty(url)) {
            listener.onBitmapResult(null, getImage(isTablet ? (isLandscape ? "ifnull(picture_landscape_dual,picture)"
                    : "coalesce(picture_landscape_full,picture_ipad,picture)")
                    : "picture"), false);
        } else {
            ImageUtil.LoadBitmapFromUrl.of(url, listener).execute();
        }
    }

    public String getImageUrl(boolean isTablet, boolean isLandscape) {
        // Only a null description triggers the per-device lookup; each CASE turns an empty string
        // into NULL so COALESCE moves on to the next column.
        if (description == null) {
            description = getDataValue(isTablet ?
                    (isLandscape ? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )" :
                            "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)")
                    : "picture_url");
        }
        return description;
    }

    @Override
    protected final void load() {
        QUERY.hydrate(this);
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }
}
