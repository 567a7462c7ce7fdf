/*
 * Static helpers read the map_region table through the shared database to list the regions shown
 * on the main map, resolve single fields by region serial or venue, and track the selected region
 * in preferences. Most lookups build the same "show_main_map=1" query with the shared projection
 * and read a column by its projection index. prepareMapTiles unpacks overlay archives bundled in
 * assets into tile folders and can queue downloads for every listed region. Two preference flags,
 * "copying" and "copied", record the bundled overlays' progress so later calls can skip that work.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.SQLException;

public class MapRegion extends DataObject
{
    /**
     * Column order defines the cursor indexes that findFirstSerial and getMapRegionString look up
     * through indexOf; serial is aliased to _id, the id column Android cursor adapters expect.
     */
    public static final Projection projection = new Projection(
            "map_region.serial _id",
            "map_region.name",
            "map_region.tiles_url",
            "map_region.gps_lat",
            "map_region.gps_long",
            "map_region.zoom_level",
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
            "map_region.subtitle",
            "map_region.ocean_map",
            "map_region.is_deep_map",
            "map_region.deep_map_centre_id");

    /**
     * The loader runs the same main-region query as getMapRegionsCursor, but through
     * SqlCursorLoader instead of on the calling thread.
     */
    public static SqlCursorLoader createLoader(Context context)
    {
        SqlQuery query = buildMainQuery();
        return new SqlCursorLoader(context, query);
    }

    /**
     * Only regions flagged show_main_map=1 are returned, sorted by sort_order and then by name and
     * subtitle, so the first row is what findFirstSerial picks as the default region.
     */
    public static SqlQuery buildMainQuery()
    {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT " + projection.join() +
                " FROM map_region" +
                " WHERE map_region.show_main_map=1" +
                " ORDER BY map_region.sort_order, map_region.name"
                + ", map_region.subtitle");
        return query;
    }

    /**
     * Returns null when no shown region has this serial or the query fails.
     */
    public static String getTilesUrl(long serial)
    {
        return getMapRegionString(serial, "tiles_url");
    }

    /**
     * Map name (used in the tiles_url column) must match the name of the packaged map file.
     * Get the URL from the map name.
     *
     * @param name
     *            the name of the packaged map file, without extension
     * @return URL of the associated overlay if this library overlay is known,
     * otherwise will be null.
     */
    public static String getOverlayUrlFromPackagedMapName(String name)
    {
        // Stays null when no tiles_url contains the name followed by a dot, or when the query
        // throws.
        String overlayUrl = null;

        Cursor cursor = null;

        try
        {
            SqlQuery query = new SqlQuery();
            // escape quotes so the name cannot break out of the string literal
            query.appendRaw("SELECT tiles_url FROM map_region" +
                    " WHERE tiles_url LIKE '%" + String.valueOf(name).replace("'", "''") + ".%'");
            // With several matching rows, only the first one is used.
            cursor = Database.getSqliteDb().rawQueryFromBuilder(query);

            if (cursor.moveToFirst())
                overlayUrl = cursor.getString(0);
        }
        catch (SQLException ex)
        {
            Log.debugWithThrowable("MapRegion", "getOverlayUrlFromPackagedMapName", ex);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return overlayUrl;
    }

    /**
     * A venue without a region link yields serial -1, which is then looked up like any other
     * serial.
     */
    public static String getTilesUrlFromVenue(long venueSerial)
    {
        return getTilesUrl(getMapRegionSerialFromVenueSerial(venueSerial));
    }

    public static boolean isCurrentOceanMap()
    {
        return isOceanMap(getCurrentSerial());
    }

    public static boolean isOceanMap(long serial)
    {
        // Anything other than the string "1", including null for a missing region, counts as not
        // an ocean map.
        return "1".equals(getMapRegionString(serial, "map_region.ocean_map"));
    }

    /**
     * A null URL returns false without touching assets; an IOException while listing assets is
     * logged and also gives false.
     */
    public static boolean isMapRegionPackaged(Context context, String mapRegionTileUrl)
    {
        boolean mapTileIsPackaged = false;
        if (mapRegionTileUrl != null)
        {
            AssetManager assetManager = context.getAssets();
            try
            {
                String[] overlays = assetManager.list("overlays");
                // The loop does not stop at the first match, so every asset name is still resolved
                // through a database query.
                for (String filename : overlays)
                {
                    // Asset files carry an ".mp3" suffix that is stripped to get the map name; for
                    // example "harbour.mp3" becomes "harbour", which matches a tiles_url such as
                    // ".../harbour.zip".
                    String overlayUrl = getOverlayUrlFromPackagedMapName(filename.replace(".mp3", ""));
                    if (!TextUtils.isEmpty(overlayUrl) && overlayUrl.equals(mapRegionTileUrl))
                    {
                        mapTileIsPackaged = true;
                    }
                }
            }
            catch (IOException e)
            {
                Log.debugWithThrowable("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }
        }
        return mapTileIsPackaged;
    }

    /**
     * Loads overlay files from assets (if available) and downloads map tiles to the cache folder (if necessary).
     */
    public static void prepareMapTiles(Context context)
    {
        // Devices without OpenGL ES 2 support skip both overlay unpacking and tile downloads.
        if (!supportsGlEs2(context))
        {
            return;
        }

        // Bundled overlays are unpacked only when the config enables packaged maps and the
        // preferences show neither a finished nor a running copy.
        if (CONFIG.isMapsUsePackaged() &&
                !areOverlaysCopied() &&
                !areOverlaysCopying())
        {
            // The copying flag is set before any asset is opened, so a call that starts while this
            // one runs skips the block.
            setOverlaysCopying(true);
            AssetManager assetManager = context.getAssets();

            try {
                //get list of all the overlays
                String[] overlays = assetManager.list("overlays"); //overlays folder is in assets root
                for (String overlayFileName : overlays)
                {
                    String overlayUrl = getOverlayUrlFromPackagedMapName(overlayFileName.replace(".mp3", ""));
                    // Overlays with no matching map region are skipped and are not unpacked.
                    if (!TextUtils.isEmpty(overlayUrl))
                    {
                        //unzip the map tiles of this overlay
                        InputStream stream = assetManager.open("overlays/" + overlayFileName);
                        // Each matching archive is extracted under its tiles_url, the key the map
                        // code uses to find tiles.
                        MapTileDownloader.unzipToDirectory(context, stream, 0L, null, overlayUrl);

                        //tell the Places_F that we've finished processing this overlay
                        BusProvider.post(new Places_F.OnMapRefresh(overlayUrl));
                    }
                }
            }
            catch (IOException e)
            {
                Log.debugWithThrowable("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
            }

            // These two steps run even when the asset listing or an open failed, so later calls
            // will not retry the copy.
            setOverlaysCopying(false);
            markOverlaysCopied();
        }

        // A download is started for each region on the main map; any exception is logged once and
        // ends the loop for the regions left.
        if (CONFIG.isMapsDownloadAllOverlays())
        {
            try
            {
                Cursor cursor = getMapRegionsCursor();
                try
                {
                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            final String url = cursor.getString(cursor.getColumnIndexOrThrow("map_region.tiles_url"));
                            MapTileDownloader.download(context, url, null);
                        }
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
            catch (Exception ex)
            {
                Log.verbose("MapRegion", "Error in prepareMapTiles");
            }
        }
    }

    private static boolean supportsGlEs2(Context context)
    {
        return Util.supportsGlEs2(context);
    }

    public static void setCurrentSerial(long serial)
    {
        // getCurrentSerial reads this value first, before falling back to the first listed region.
        Prefs.getDefault().putLong2("map_region_serial", serial);
    }

    private static void markOverlaysCopied()
    {
        // Set once the bundled overlays have been processed; nothing in this class clears it
        // again.
        Prefs.getDefault().putBoolean2("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }

    private static void setOverlaysCopying(boolean value)
    {
        Prefs.getDefault().putBoolean2("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", value);
    }

    private static boolean areOverlaysCopied()
    {
        return Prefs.getDefault().getBoolean2("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false);
    }

    public static boolean areOverlaysCopying()
    {
        return Prefs.getDefault().getBoolean2("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false);
    }

    /**
     * The count covers only regions with show_main_map=1.
     */
    public static int countMapRegions()
    {
        Cursor cursor = getMapRegionsCursor();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Name and subtitle come from two separate queries; for example "North" with subtitle "Coast"
     * becomes "North – Coast", joined by an en dash.
     */
    public static String getDisplayName()
    {
        final long currentSerial = getCurrentSerial();

        final String name = getMapRegionString(currentSerial, "name");
        final String subtitle = getMapRegionString(currentSerial, "subtitle");
        if (!TextUtils.isEmpty(subtitle))
        {
            return name + " \u2013 " + subtitle;
        }
        return name;
    }

    public static long getCurrentSerial()
    {
        // A stored serial wins even if it is 0; without one, the first region in main-map order is
        // used, or -1 when there is none.
        if (Prefs.getDefault().contains2("map_region_serial"))
        {
            return Prefs.getDefault().getLong2("map_region_serial", 0L);
        }
        return findFirstSerial();
    }

    public static String getCurrentTilesUrl()
    {
        return getTilesUrl(getCurrentSerial());
    }

    public static long findFirstSerial()
    {
        Cursor cursor = getMapRegionsCursor();
        long serial = -1;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // The _id alias holds the region's serial column.
                serial = cursor.getLong(projection.indexOf("_id"));
            }
            cursor.close();
        }
        return serial;
    }

    /**
     * The caller owns and must close the returned cursor; it is null when the query throws.
     */
    public static Cursor getMapRegionCursor(long serial)
    {
        Cursor cursor = null;
        try
        {
            SqlQuery query = buildSerialQuery(serial);
            cursor = Database.getSqliteDb().rawQueryFromBuilder(query);
        }
        catch (SQLException ex)
        {
            Log.debugWithThrowable("MapRegion", "getMapRegionCursor", ex);
        }
        return cursor;
    }

    /**
     * Only builds the SQL text for regions linked to a venue and shown on the main map; the venue
     * serial is put into the string as a number.
     */
    public static String buildVenueQuery(long serial)
    {
        return "SELECT " +
                projection.join() + " " +
                "FROM map_region JOIN  venue_map_region_links" +
                " ON venue_map_region_links.map_region = serial " +
                "WHERE map_region.show_main_map=1" +
                " AND  venue_map_region_links.venue = " + serial;
    }

    /**
     * A serial that belongs to a region hidden from the main map matches no row.
     */
    public static SqlQuery buildSerialQuery(long serial)
    {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT " + projection.join() +
                " FROM map_region" +
                " WHERE map_region.show_main_map=1" +
                " AND serial=" + serial);
        return query;
    }

    /**
     * Returns -1 when no database is available, the venue has no link, or the query fails; if a
     * venue links to several regions, only the first row counts.
     */
    public static long getMapRegionSerialFromVenueSerial(long venueSerial)
    {
        long serial = -1;

        SqliteDB database = Database.getSqliteDb();
        if (database != null)
        {
            Cursor cursor = null;

            try
            {
                cursor = database.rawQuery("SELECT map_region" +
                        " FROM venue_map_region_links" +
                        " WHERE venue=" + venueSerial);
                if (cursor != null && cursor.moveToFirst())
                {
                    serial = cursor.getLong(0);
                }
            }
            catch (SQLException ex)
            {
                Log.debugWithThrowable("MapRegion", "getMapRegionSerialFromVenueSerial", ex);
            }
            finally
            {
                DatabaseUtil.closeQuietly(cursor);
            }
        }

        return serial;
    }

    public static String getMapRegionString(long regionSerial, String field)
    {
        String value = null;
        // The field name must resolve through the projection's indexOf; otherwise no query runs
        // and null is returned.
        if (MapRegion.projection.indexOf(field) > -1)
        {
            Cursor cursor = null;
            try {
                SqlQuery query = buildSerialQuery(regionSerial);
                cursor = Database.getSqliteDb().rawQueryFromBuilder(query);
                if (cursor.moveToFirst())
                    value = cursor.getString(MapRegion.projection.indexOf(field));
            } catch (SQLException ex)
            {
                Log.debugWithThrowable("MapRegion", "getMapRegionString", ex);
            } finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return value;
    }

    /**
     * Runs the same SQL as createLoader, but synchronously; the caller closes the cursor, which is
     * null on SQLException.
     */
    public static Cursor getMapRegionsCursor()
    {
        Cursor cursor = null;
        try
        {
            SqlQuery query = buildMainQuery();
            cursor = Database.getSqliteDb().rawQuery(query.getSql());
        }
        catch (SQLException ex)
        {
            Log.debugWithThrowable("MapRegion", "getMapRegionsCursor", ex);
        }
        return cursor;
    }

    @Override
    public String getTableName()
    {
        return "map_region";
    }

    protected void load()
    {
        // Map regions are read only through the static helpers, so this load path always throws.
        throw new AbstractMethodError();
    }
}
