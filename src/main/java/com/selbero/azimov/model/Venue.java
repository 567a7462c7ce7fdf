package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Collection;

/**
 * POJO representing a "Venue" (a place of the event: a room, a hall, a point of the map), with
 * its events, its sub-venues and its location.
 */
public class Venue extends EventObj {

    /**
     * details query
     */
    private static RowQuery detailsQuery;

    private String subtitle;

    private String address;

    private String pinUrl;

    private Double latitude;

    private Double longitude;

    private long categorySerial;

    /**
     * Create a new {@link Venue} with the given serial
     */
    public Venue(long serial) {
        super(serial, "venue");
    }

    /**
     * The title shown for an event without a venue.
     */
    public static String getDefaultTitle() {
        return Controller.getAppContext().getString(R.string.venue_default_title);
    }

    /**
     * The serial of the venue with the given original serial, -1 when none.
     */
    public static long getSerialByOriginal(String originalSerial) {
        return DataObject.findSerialInTable("venue", originalSerial);
    }

    /**
     * A loader of the venues of a category (all venues when categorySerial is 0 or less), by name.
     * Column 0 is the venue's serial.
     */
    public static SqlCursorLoader createLoader(Context context, long categorySerial) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT venue.serial _id, venue.name FROM venue");
        if (categorySerial > 0) {
            query.appendRaw(" WHERE venue.venue_category_ref = ?");
            query.addArg(Long.toString(categorySerial));
        }
        query.appendRaw(" ORDER BY venue.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the venues of the given serials, by name. Column 0 is the venue's serial.
     */
    public static SqlCursorLoader createLoaderForIds(Context context, Collection<Long> serials) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT venue.serial _id, venue.name FROM venue WHERE venue.serial IN (");
        int i = 0;
        for (Long serial : serials) {
            query.appendRaw(i++ == 0 ? "?" : ", ?");
            query.addArg(Long.toString(serial));
        }
        if (i == 0) {
            // no serial: no venue
            query.appendRaw("NULL");
        }
        query.appendRaw(") ORDER BY venue.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the venues that have a location, for the map: those of the given categories
     * (all when null or empty), of the map region (all when regionSerial is 0 or less) and inside
     * the box (anywhere when null). Column 0 is the venue's serial, then name, latitude and
     * longitude.
     *
     * @param zoomLevel the map's zoom when the query is made (the map shows the venues whatever
     *                  its zoom)
     */
    public static SqlCursorLoader queryVenues(Context context, Collection<Long> categorySerials,
                                              long regionSerial, float zoomLevel, LatLngBounds box) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT venue.serial _id, venue.name, venue.gps_lat, venue.gps_long FROM venue");
        if (regionSerial > 0) {
            query.appendRaw(" JOIN venue_map_region_links vmrl ON vmrl.venue = venue.serial AND vmrl.map_region = ?");
            query.addArg(Long.toString(regionSerial));
        }
        query.appendRaw(" WHERE venue.gps_lat IS NOT NULL AND venue.gps_long IS NOT NULL"
                + " AND venue.gps_lat <> '' AND venue.gps_long <> ''");
        if (categorySerials != null && !categorySerials.isEmpty()) {
            query.appendRaw(" AND venue.venue_category_ref IN (");
            int i = 0;
            for (Long serial : categorySerials) {
                query.appendRaw(i++ == 0 ? "?" : ", ?");
                query.addArg(Long.toString(serial));
            }
            query.appendRaw(")");
        }
        if (box != null) {
            query.appendRaw(" AND CAST(venue.gps_lat AS REAL) BETWEEN ? AND ?");
            query.addArg(Double.toString(box.southwest.latitude));
            query.addArg(Double.toString(box.northeast.latitude));
            query.appendRaw(" AND CAST(venue.gps_long AS REAL) BETWEEN ? AND ?");
            query.addArg(Double.toString(box.southwest.longitude));
            query.addArg(Double.toString(box.northeast.longitude));
        }
        query.appendRaw(" ORDER BY venue.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    /**
     * Create the query for the details
     */
    private static void prepareDetailsQuery() {
        // Built once and shared by all Venue instances.
        if (null != detailsQuery) return;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT v.name, v.picture_url, v.address_street, v.gps_lat, v.gps_long, v.venue_category_ref, ")
                .append(SqliteDB.selectFieldOrAlias("venue", "subtitle", "''", "v.subtitle")).append(", ")
                .append(SqliteDB.selectFieldOrAlias("venue", "pin_url", "''", "v.pin_url"))
                .append(" FROM venue AS v WHERE v.serial = ?1");
        detailsQuery = new RowQuery(sql.toString()) {
            @Override
            protected void hydrateFromCursor(DataObject obj, Cursor cursor) throws SQLException {
                // Columns by position follow the SELECT above.
                Venue venue = (Venue) obj;
                venue.name = cursor.getString(0);
                venue.description = SqliteDB.getStringOr(cursor, 1, null);
                venue.address = SqliteDB.getStringOr(cursor, 2, null);
                venue.latitude = parseCoordinate(SqliteDB.getStringOr(cursor, 3, null));
                venue.longitude = parseCoordinate(SqliteDB.getStringOr(cursor, 4, null));
                venue.categorySerial = cursor.isNull(5) ? 0 : cursor.getLong(5);
                venue.subtitle = SqliteDB.getStringOr(cursor, 6, "");
                venue.pinUrl = SqliteDB.getStringOr(cursor, 7, null);
            }
        };
    }

    private static Double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The venue's location, null when it has none.
     */
    public LatLng getLatLng() {
        ensureLoaded();
        return latitude != null && longitude != null ? new LatLng(latitude, longitude) : null;
    }

    public long getId() {
        return getSerial();
    }

    /**
     * The image of the venue (its picture url).
     */
    public String getImageUrl() {
        return getDescription();
    }

    /**
     * The image of the venue's map pin, null when the venue has none (its category's is used).
     */
    public String getPinUrl() {
        ensureLoaded();
        return TextUtils.isEmpty(pinUrl) ? null : pinUrl;
    }

    public String getAddress() {
        ensureLoaded();
        return address;
    }

    @Override
    public String getSubtitle() {
        ensureLoaded();
        return subtitle != null ? subtitle : "";
    }

    public long getCategorySerial() {
        ensureLoaded();
        return categorySerial;
    }

    public int getCategoryId() {
        return (int) getCategorySerial();
    }

    /**
     * The first line under the name in lists: the subtitle ("" when none).
     */
    public String getLine0() {
        return getSubtitle();
    }

    /**
     * The second line under the name in lists: the address (null when none).
     */
    public String getLine1() {
        return getAddress();
    }

    /**
     * The number of events at this venue; with includeSubVenues also those at the venues in it.
     */
    public int getEventCount(boolean includeSubVenues) {
        String sql = "SELECT COUNT(*) FROM event WHERE event.venue = ?1"
                + (includeSubVenues ? " OR event.venue IN (SELECT serial FROM venue WHERE venue_main_ref = ?1 OR parent_ref = ?1)" : "");
        return count(sql);
    }

    /**
     * The number of venues (attractions) in this one; with recursive also those whose main venue
     * this is.
     */
    public int getAttractionCount(boolean recursive) {
        String sql = "SELECT COUNT(*) FROM venue WHERE parent_ref = ?1"
                + (recursive ? " OR venue_main_ref = ?1" : "");
        return count(sql);
    }

    /**
     * The serial of the event happening now at this venue (the earliest started one), or -1 when
     * there is none.
     */
    public long getCurrentEventSerial() {
        SqliteDB db = getDatabase();
        if (db == null || db.getDatabase() == null) {
            return -1;
        }
        String sql = "SELECT serial FROM event WHERE venue = ?"
                + " AND time_start <= datetime('now') AND time_stop >= datetime('now')"
                + " ORDER BY time_start LIMIT 1";
        try (Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Long.toString(getSerial())})) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } catch (SQLException e) {
            return -1;
        }
    }

    private int count(String sql) {
        SqliteDB db = getDatabase();
        if (db == null || db.getDatabase() == null) {
            return 0;
        }
        try (Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Long.toString(getSerial())})) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * A loader of the events at this venue, by start time.
     */
    public SqlCursorLoader getEventsLoader(Context context) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT " + Event.getProjection().join());
        query.appendRaw(" FROM event");
        query.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (CONFIG.isEnableCategoryColorInSchedule()) {
            // Event's projection then reads main_event_category's colour; sessions without one still show
            query.appendRaw(" LEFT JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            query.appendRaw(" LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        query.appendRaw(" WHERE event.venue = ?");
        query.appendRaw(" GROUP BY event.serial");
        query.appendRaw(" ORDER BY event.time_start");
        query.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the participants (index entries: speakers, exhibitors...) of the events at this
     * venue, by name.
     */
    public SqlCursorLoader getParticipantsLoader(Context context) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join());
        query.appendRaw(" FROM event_type");
        query.appendRaw(" JOIN event_event_type_links ON event_event_type_links.event_type = event_type.serial");
        query.appendRaw(" JOIN event ON event.serial = event_event_type_links.event");
        query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type_event_type_category_links.event_type = event_type.serial");
        query.appendRaw(" WHERE event.venue = ?");
        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(" ORDER BY event_type.name COLLATE NOCASE");
        query.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the venues shown on this venue's map: the venues in it (column 0 the serial).
     */
    public SqlCursorLoader getLoader(Context context) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT venue.serial _id, venue.name FROM venue WHERE venue.parent_ref = ?");
        query.appendRaw(" ORDER BY venue.name COLLATE NOCASE");
        query.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, query);
    }

    @Override
    protected void load() {
        prepareDetailsQuery();
        detailsQuery.hydrate(this);
    }

    @Override
    public String getExtraInfo() {
        return "/venue";
    }

    @Override
    public String getTableName() {
        return "venue";
    }

    @Override
    public String getTypeName() {
        return "venue";
    }

    @Override
    public String getTypeCode() {
        return "v";
    }
}
