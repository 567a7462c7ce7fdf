package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The search of the event's sessions, index entries (speakers, exhibitors...) and venues by name.
 * A row matches when its name contains the search text; rows whose name starts with it come first.
 */
public final class Search {

    private Search() {
    }

    private static String contains(String text) {
        return "%" + text.trim() + "%";
    }

    private static String startsWith(String text) {
        return text.trim() + "%";
    }

    /**
     * A loader of the sessions matching the text, optionally of a top filter (filterId &gt; 0) and
     * of an event category (by name).
     */
    public static SqlCursorLoader searchEvents(Context context, String text, long filterId, String category) {
        if (TextUtils.isEmpty(text)) {
            return SqlCursorLoader.createEmpty(context);
        }
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT " + Event.getProjection().join() + " FROM event");
        query.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (CONFIG.isEnableCategoryColorInSchedule()) {
            // Event's projection then reads main_event_category's colour; sessions without one still match
            query.appendRaw(" LEFT JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            query.appendRaw(" LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        if (!TextUtils.isEmpty(category)) {
            query.appendRaw(" JOIN event_event_category_links AS ecl ON ecl.event = event.serial");
            query.appendRaw(" JOIN event_category AS ec ON ec.serial = ecl.event_category AND ec.name = ?");
            query.addArg(category);
        }
        if (filterId > 0) {
            query.appendRaw(" JOIN top_filter_links AS tfl ON tfl.event = event.serial AND tfl.top_filter = ?");
            query.addArg(Long.toString(filterId));
        }
        query.appendRaw(" WHERE event.name LIKE ?");
        query.addArg(contains(text));
        query.appendRaw(" GROUP BY event.serial");
        query.appendRaw(" ORDER BY CASE WHEN event.name LIKE ? THEN 0 ELSE 1 END, event.time_start");
        query.addArg(startsWith(text));
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the index entries matching the text, optionally of a top filter, of an index
     * category (by name) and leaving out the entries of the excluded details display types.
     */
    public static SqlCursorLoader searchIndexes(Context context, String text, long filterId, String category, String[] excluded) {
        if (TextUtils.isEmpty(text)) {
            return SqlCursorLoader.createEmpty(context);
        }
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join() + " FROM event_type");
        query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type_event_type_category_links.event_type = event_type.serial");
        if (!TextUtils.isEmpty(category)) {
            query.appendRaw(" JOIN event_type_category AS etc ON etc.serial = event_type_event_type_category_links.event_type_category AND etc.name = ?");
            query.addArg(category);
        }
        query.appendRaw(" WHERE event_type.name LIKE ?");
        query.addArg(contains(text));
        if (filterId > 0) {
            query.appendRaw(" AND event_type.top_filter_ref = ?");
            query.addArg(Long.toString(filterId));
        }
        if (excluded != null) {
            for (String type : excluded) {
                if (!TextUtils.isEmpty(type)) {
                    query.appendRaw(" AND (event_type.details_display_type IS NULL OR event_type.details_display_type <> ?)");
                    query.addArg(type);
                }
            }
        }
        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(" ORDER BY CASE WHEN event_type.name LIKE ? THEN 0 ELSE 1 END, event_type.name COLLATE NOCASE");
        query.addArg(startsWith(text));
        return new SqlCursorLoader(context, query);
    }

    /**
     * A loader of the venues matching the text, optionally of a venue category and of a map region
     * (serials as text, empty for any). Column 0 is the venue's serial.
     */
    public static SqlCursorLoader searchVenues(Context context, String categorySerial, String regionSerial, String text) {
        if (TextUtils.isEmpty(text)) {
            return SqlCursorLoader.createEmpty(context);
        }
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT venue.serial _id, venue.name FROM venue");
        if (!TextUtils.isEmpty(regionSerial)) {
            query.appendRaw(" JOIN venue_map_region_links vmrl ON vmrl.venue = venue.serial AND vmrl.map_region = ?");
            query.addArg(regionSerial);
        }
        query.appendRaw(" WHERE venue.name LIKE ?");
        query.addArg(contains(text));
        if (!TextUtils.isEmpty(categorySerial)) {
            query.appendRaw(" AND venue.venue_category_ref = ?");
            query.addArg(categorySerial);
        }
        query.appendRaw(" ORDER BY CASE WHEN venue.name LIKE ? THEN 0 ELSE 1 END, venue.name COLLATE NOCASE");
        query.addArg(startsWith(text));
        return new SqlCursorLoader(context, query);
    }
}
