/*
 * A banner model that loads and picks images the same way as Ad, plus getBannersForPage, which
 * finds the banner serials linked to the ad page of the current screen. The page name comes from
 * the fragment's Nav when it has one, else from a fixed name per fragment class. The matching
 * serials become AdOld instances whose row is read by QUERY through load.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.Favorites_List_F;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.VenueList_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

public final class AdOld extends DataObject implements IBanner {
    /**
     * Columns are read by position in hydrateFromCursor, so reordering this SELECT needs matching
     * index changes there.
     */
    private static final RowQuery QUERY = new RowQuery("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url  FROM advertising_banners WHERE serial = ?1") {
        @Override
        protected void hydrateFromCursor(DataObject obj, Cursor c) throws SQLException {
            final AdOld ad = (AdOld) obj;

            ad.name = SqliteDB.getStringOr(c, 0, null);
            ad.sponsor = SqliteDB.getStringOr(c, 1, null);
            ad.linkUrl = SqliteDB.getStringOr(c, 2, null);
            ad.timeStart = SqliteDB.getDate(c, 3);
            ad.timeStop = SqliteDB.getDate(c, 4);
            ad.gpsLat = SqliteDB.getDouble(c, 5);
            ad.gpsLong = SqliteDB.getDouble(c, 6);
            // picture_url lands in description with "" for NULL, so after load the per-device
            // lookup in getImageUrl(boolean, boolean) is skipped.
            ad.description = SqliteDB.getStringOr(c, 7, "");
        }
    };

    String sponsor;
    String linkUrl;
    Date timeStart, timeStop;
    Double gpsLat, gpsLong;

    public AdOld(long serial) {
        super(serial);
    }

    public static ArrayList<IBanner> getBannersForPage(final Context context, final Fragment fragment) {
        final ArrayList<IBanner> result = new ArrayList<>();

        try {
            String page = "";
            // try getting the page from the navigation object
            if (fragment instanceof Azimov_F) {
                Nav nav = ((Azimov_F) fragment).getNavigation();
                if (nav != null) {
                    page = nav.getAdPage();
                }
            } else if (fragment instanceof AzimovList_F) {
                Nav nav = ((AzimovList_F) fragment).getNavigation();
                if (nav != null) {
                    page = nav.getAdPage();
                }
            }

            // if we still didn't have one, fall back to the known ad pages for the fragment type
            if (TextUtils.isEmpty(page)) {
                // The first matching instanceof wins, so a fragment that extends more than one
                // listed class gets the earlier page name.
                if (fragment instanceof EventList_Activity_Fragment) {
                    page = "events_az";
                } else if (fragment instanceof EventCategoryList_Fragment) {
                    page = "event_categories";
                } else if (fragment instanceof IndexCategoryList_Fragment) {
                    page = "index_categories";
                } else if (fragment instanceof IndexList_Fragment) {
                    page = "indexes";
                } else if (fragment instanceof VenueList_Fragment) {
                    page = "venues";
                } else if (fragment instanceof VenueCategoryList_Fragment) {
                    page = "venue_categories";
                } else if (fragment instanceof AttendeeList_F) {
                    page = "attendees";
                } else if (fragment instanceof Favorites_List_F) {
                    page = "favorites";
                }
            }


            // The schema is checked for sort_order so the ordering clause never names a missing
            // column; without that column, banners come back in serial order.
            final boolean hasOrder = SqliteDB.fieldExists(Database.getSqliteDb(), "advertising_banners", "sort_order");

            // The join keeps only banners linked to the requested page; LIKE with the literal
            // banner and no wildcards matches ad_type case-insensitively for ASCII in SQLite.
            String query = "SELECT serial FROM advertising_banners  JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ?";
            query += hasOrder ? " ORDER BY sort_order" : " ORDER BY serial";

            Cursor c = Database.getSqliteDb().rawQueryArgs(query, new String[]{page, "banner"});

            if (c != null) {
                while (c.moveToNext()) {
                    // Only the serial is read here; each AdOld fetches its own row later.
                    result.add(new AdOld(c.getInt(0)));
                }
                c.close();
            }
        } catch (Throwable th) {
            Log.errorWithThrowable("Ad", "getBannersForPage()", th);
        }

        return result;
    }

    @Override
    public String getImageUrl() {
        ensureLoaded();
        return linkUrl;
    }

    @Override
    public void loadImage(Context context, boolean isTablet, boolean isLandscape, FileCache.ListenerBitmap listener) {
        final String url = getImageUrl(isTablet, isLandscape);
        if (TextUtils.isEmpty(url)) {
            // With no remote URL, the image comes from a stored picture column chosen for tablet
            // landscape, tablet portrait or phone, in the same order as the URL lookup.
            listener.onBitmapResult(null, getImage(isTablet ? (isLandscape ? "ifnull(picture_landscape_dual,picture)"
                    : "coalesce(picture_landscape_full,picture_ipad,picture)")
                    : "picture"), false);
        } else {
            ImageUtil.LoadBitmapFromUrl.of(url, listener).execute();
        }
    }

    public String getImageUrl(boolean isTablet, boolean isLandscape) {
        if (description == null) {
            // The lookup runs only while description is null; CASE maps empty strings to NULL so
            // COALESCE falls through to picture_url.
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
