/*
 * Represents one row of the event table. Getters call ensureLoaded before reading fields, and
 * load() fills those fields from one shared row query. Several values fall back to the event type
 * or the links table when they are empty. Static helpers do three jobs: format start and end times
 * across the configured and device time zones, build list SQL from a lazily cached projection, and
 * choose which row of an event cursor to highlight. The loader methods build SqlQuery text with
 * joins to venue, category colours and an optional Allowed table, grouping by event.serial so the
 * joins do not repeat an event. The nested EventAgenda adapts an event to AgendaObj by delegating
 * to it and to EventFavorites.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.favorite.FavoriteManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;


import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

public class Event extends EventObj implements Serializable {
    /**
     * Cached list projection, built lazily by {@link #getProjection()}
     */
    private static Projection projection;
    /**
     * Shared query used to load a single event row
     */
    private static DataObject.RowQuery rowQuery;
    /**
     * Fixed list columns, filled once by the static block. getProjection copies them in this order
     * before adding optional columns, so the "event.time_start" and "event.time_stop" indexes used
     * by findCurrentPosition stay stable.
     */
    protected static final Projection baseProjection;

    static {
        // The serial is aliased to _id because Android cursor adapters look up rows by a column of
        // that name.
        baseProjection = new Projection("event.serial _id", "event.name", "event.time_start",
                "event.time_stop", "event.show_whatson", "event.picture_url", "event.subtitle",
                "event.time_display", "event.access_restriction", "event.access_effect",
                "event.registration_requirement", "event.original_serial", "event.display_style",
                "event.tickets_url", "event.name_index", "venue.serial", "venue.address_street",
                "venue.name", "venue.gps_lat", "venue.gps_long", "venue.picture_url", "main_parent.name");
    }

    /**
     * Event start time
     */
    Date startDate;
    /**
     * Event ending time
     */
    Date endDate;
    /**
     * Event type
     */
    int eventTypeId;
    /**
     * Venue serial
     */
    int venueId;
    /**
     * Value of the top_filter_ref column
     */
    int topFilterRef;
    /**
     * True if the show_whatson column is 1
     */
    private boolean showWhatsOn;
    /**
     * Value of the registration_requirement column
     */
    private int favoritable;
    /**
     * True if the is_tba column is 1
     */
    private boolean registrationRequired;
    /**
     * This is the group id. There are multiple entries of an event in one
     * group.
     */
    private String groupEvent;
    /**
     * Categories list.
     */
    private List<String> categories;
    /**
     * Details display type of the event, "e" by default
     */
    private String tableAlias = "e";

    /**
     * Constructor, initialize the Event object
     */
    public Event(long aEventId) {
        // Only the serial and table name are stored here. The other fields stay unset until a
        // getter calls ensureLoaded.
        super(aEventId, "event");
    }

    /**
     * True when linkStartDate equals startDate or comes after it. Date comparison is to the
     * millisecond.
     */
    private boolean isOnOrAfter(Date startDate, Date linkStartDate) {
        return linkStartDate.after(startDate) || linkStartDate.equals(startDate);
    }

    /**
     * True when givenDate equals info or comes before it.
     */
    private boolean isOnOrBefore(Date givenDate, Date info) {
        return givenDate.before(info) || givenDate.equals(info);
    }

    /**
     * Clears the cached projection so the next getProjection call rebuilds it from the current
     * CONFIG flags and schema checks.
     */
    public static void resetProjection() {
        Event.projection = null;
    }

    /**
     * Format an event start date and end date with the configured time zone settings.
     *
     * @return the time display text if it is set, a placeholder string if the start date is null, else the
     * formatted start and end dates
     */
    public static String formatDateTime(Date start, Date end, final SimpleDateFormat formatStart,
            final SimpleDateFormat formatEnd, String timeDisplay) {
        // Takes every display flag, time zone and zone name from CONFIG and DateUtil, so
        // formatDateTimeWith itself reads no global setting.
        return formatDateTimeWith(start, end, formatStart, formatEnd, timeDisplay, CONFIG.isStartStopTimeDisplay(),
                CONFIG.isEnableHybridTimeZoneSetting(), CONFIG.isAlwaysHideTimezone(), CONFIG.isTrimZeroMinutes(), DateUtil.getConfiguredTimeZone(), DateUtil.getDefaultTimeZone(),
                DateUtil.currentZoneName(), DateUtil.currentConfiguredZoneName()
        );
    }

    /**
     * The flags map as follows: showTimeZone gets the start-stop setting, showZoneSwitch the
     * hybrid time zone setting, skipZone the always-hide setting, and trimSeconds the
     * trim-zero-minutes setting. singleTZ is the configured zone and twoTz is the default zone.
     */
    public static String formatDateTimeWith(Date start, Date end, final SimpleDateFormat formatStart,
            final SimpleDateFormat formatEnd, String timeDisplay, Boolean showTimeZone, Boolean showZoneSwitch,
            Boolean skipZone, Boolean trimSeconds, TimeZone singleTZ, TimeZone twoTz, String zoneInfo,
            String zoneSuffix) {
        String dateTimeString;

        // A non-empty custom display text overrides all formatting, even when the start date is
        // null.
        if (!TextUtils.isEmpty(timeDisplay)) {
            return timeDisplay;
        }

        if (start != null) {
            Date endDate;

            // The end time is shown only when showTimeZone is true. Otherwise endDate stays null,
            // and both the " – " range and the second-zone end time below are skipped.
            if (showTimeZone) {
                endDate = end;
            } else {
                endDate = null;
            }
            dateTimeString = formatStart.format(start);

            if (endDate != null) {
                dateTimeString = dateTimeString + " \u2013 " + formatEnd.format(endDate);
            }
            // Formatting the same instant in both zones and comparing the strings shows whether
            // the zones disagree at that moment. When the zones match, no zone label or suffix is
            // added.
            String singleTzString = DateUtil.createDateTimeFormat(singleTZ).format(start);
            String dualTzString = DateUtil.createDateTimeFormat(twoTz).format(start);
            if (!dualTzString.equals(singleTzString)) {
                // In hybrid mode the whole string is rebuilt: a zone-change label, then the start
                // time in twoTz, then the end time in twoTz if present, then zoneInfo. The
                // singleTZ text built above is discarded.
                if (showZoneSwitch) {
                    dualTzString = DateUtil.createTimeFormat(twoTz).format(start);
                    dualTzString = DateUtil.zoneChangeLabel(start, singleTZ, twoTz) + dualTzString;
                    if (endDate != null) {
                        dualTzString += " \u2013 " + DateUtil.createTimeFormat(twoTz).format(endDate);
                    }
                    dateTimeString = dualTzString + " " + zoneInfo;
                } else if (!skipZone) {
                    dateTimeString += " " + zoneSuffix;
                }
            }

            if (trimSeconds) {
                // Every ":00" substring is removed, so "10:00 AM – 11:30 AM" becomes "10 AM –
                // 11:30 AM".
                dateTimeString = dateTimeString.replaceAll(":00", "");
            }
        } else {
            // A null start date gives a fixed string resource instead of a time.
            dateTimeString = Controller.getAppContext().getString(R.string.V6);
        }
        return dateTimeString;
    }

    /**
     * Builds the text for the start_time_and_date_display placeholder. It chooses a label resource
     * from how the start day and hour compare with the current day and hour and the configured
     * target hour, or uses the month and day, then appends the start time in the configured zone.
     */
    private String buildStartDisplay() {
        int targetHour = DateUtil.getConfiguredValue();

        Calendar cal = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        int currentHours = cal.get(Calendar.HOUR_OF_DAY);
        // Days are keyed as year*1000 + day of year. Day 45 of year Y gives Y*1000+45, and because
        // day of year never exceeds 366, keys from different years never collide.
        int currentDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

        //Event time
        cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(startDate);
        cal.setTimeZone(DateUtil.getConfiguredTimeZone());
        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

        // Tomorrow and yesterday are found by adding ±1 day to the current time in the configured
        // zone, so the keys handle year boundaries correctly.
        Calendar tomorrow = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        tomorrow.add(Calendar.DATE, 1);
        int tomorrowDay = tomorrow.get(Calendar.YEAR) * 1000 + tomorrow.get(Calendar.DAY_OF_YEAR);

        Calendar yesterday = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        yesterday.add(Calendar.DATE, -1);
        int yesterdayDay = yesterday.get(Calendar.YEAR) * 1000 + yesterday.get(Calendar.DAY_OF_YEAR);

        String resultString = "";
        int labelId = -1;

        // Today, tomorrow and yesterday are matched by year and day of year.
        if (currentDay == startDay) {
            if (startHour == currentHours) {
                labelId = R.string.b7;
            } else if (startHour < targetHour && currentHours > targetHour) {
                labelId = R.string.F5;
            } else if (startHour > 17) {
                labelId = R.string.Ga;
            } else if (currentHours < targetHour) {
                labelId = R.string.g2;
            } else {
                labelId = R.string.Da;
            }
        } else if (startDay == tomorrowDay) {
            // The tomorrow and yesterday branches use their own comparisons with the target hour
            // and 17. An early yesterday event that fails both tests falls through to the
            // month-and-day text.
            if (startHour < targetHour && currentHours >= targetHour) {
                labelId = R.string.Ga;
            } else if (startHour > 17) {
                labelId = R.string.Fa;
            } else {
                labelId = R.string.Ea;
            }
        } else if (startDay == yesterdayDay) {
            if (startHour > targetHour && currentHours < targetHour) {
                labelId = R.string.c3;
            } else if (startHour >= targetHour) {
                labelId = R.string.Wa;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMMdd", Locale.getDefault());
                resultString = sdf.format(cal.getTime());
            }
        } else {
            //Put the month + date
            SimpleDateFormat sdf = new SimpleDateFormat("MMMdd", Locale.getDefault());
            resultString = sdf.format(cal.getTime());
        }

        // -1 means no label was chosen, so the month-and-day text stays. Otherwise the label
        // replaces it.
        if (labelId != -1) {
            resultString = Controller.getAppContext().getString(labelId);
        }
        // The time is always appended after a space, with its zone abbreviation, in the configured
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a z", Locale.getDefault());
        sdf.setTimeZone(DateUtil.getConfiguredTimeZone());

        resultString += " " + sdf.format(cal.getTime());

        return resultString;
    }


    /**
     * Parses stored UTC date-time strings. A null string becomes a null date, which makes
     * formatDateTime return the placeholder text unless timeDisplay is set.
     */
    public static String formatDateStrings(String startTime, String stopTime, String timeDisplay) {
        return formatDates(
                startTime == null ? null : DateUtil.parseUtcDateTime(startTime),
                stopTime == null ? null : DateUtil.parseUtcDateTime(stopTime),
                timeDisplay
        );
    }

    /**
     * Format an event start date and end date with the default date and time formats.
     *
     * @return the time display text if it is set, a placeholder string if the start date is null, else the
     * formatted start and end dates
     */
    public static String formatDates(Date start, Date end, final String format) {
        // The start uses a date-and-time format and the end a time-only format, both in the
        // configured zone. The third parameter is passed on as timeDisplay, not used as a pattern.
        return formatDateTime(start, end, DateUtil.createDateTimeFormat(DateUtil.getConfiguredTimeZone()), DateUtil.createTimeFormat(DateUtil.getConfiguredTimeZone()),
                format);
    }

    public static SqlCursorLoader loadByIdsAndTypes(Context context, List<Long> ids, String[] typesqual) {
        // The ids are written directly into an IN list, for example [12, 40] gives "event.serial
        // IN (12,40)".
        String serials = TextUtils.join(",", ids);
        String query = " AND event.serial IN (" + serials + ")";

        // Each display type is wrapped in single quotes. {"a","b"} gives "IN ('a','b')". An empty
        // array adds no type filter.
        if (typesqual.length > 0) {
            query += " AND event.details_display_type IN ('" + TextUtils.join("','", typesqual) + "')";
        }
        return Event.loadQuery(context, query);
    }

    public static SqlCursorLoader loadByIdStringAndTypes(Context context, String ids, String[] typesqual) {
        // ids must already be a comma-separated list of serials. It is inserted as given.
        String query = " AND event.serial IN (" + ids + ")";
        if (typesqual.length > 0) {
            query += " AND event.details_display_type IN ('" + TextUtils.join("','", typesqual) + "')";
        }
        return Event.loadQuery(context, query);
    }

    public static SqlCursorLoader loadByIds(Context context, List<Long> ids) {
        String serials = TextUtils.join(",", ids);
        String query = " AND event.serial IN (" + serials + ")";
        return Event.loadQuery(context, query);
    }

    /**
     * whereClause must begin with " AND …" because it is appended after "WHERE 1". The selected
     * columns start with the projection, so projection indexes match cursor columns.
     */
    public static SqlCursorLoader loadQuery(final Context context, final String whereClause){
        final SqlQuery sqlQuery = new SqlQuery();
        // The Allowed table is optional. When present, its allowed column is selected and used to
        // filter rows below.
        boolean hasAllowed = SqliteDB.tableExistsCached(Database.getSqliteDb(), "Allowed");
        final String extraProjection = hasAllowed ? ", allowed" : "";
        final String projection = getProjection().join();

        sqlQuery.appendRaw("SELECT " + projection + extraProjection + " FROM event");
        sqlQuery.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        sqlQuery.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // When allow-left-join is off, both category joins are inner joins, so events with no
        // category that has a non-empty background colour are left out of the result.
        if (CONFIG.isEnableCategoryColorInSchedule()) {
            boolean configValue = CONFIG.isCategoryColorInScheduleAllowLeftJoin();

            if (configValue) {
                sqlQuery.appendRaw(" LEFT");
            }
            sqlQuery.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (configValue) {
                sqlQuery.appendRaw(" LEFT");
            }
            sqlQuery.appendRaw(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        if (hasAllowed) {
            sqlQuery.appendRaw(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // "WHERE 1" is always true, so every caller clause can start with AND.
        if (!TextUtils.isEmpty(whereClause)) {
            sqlQuery.appendRaw(" WHERE 1 ");
            sqlQuery.appendRaw(whereClause);
        }

        if (hasAllowed) {
            // Rows marked invisible are removed. Rows with no Allowed entry have a NULL allowed
            // value from the left join and are kept.
            sqlQuery.appendRaw(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        // Grouping by serial merges the extra rows made by the category joins into one row per
        // event, while GROUP_CONCAT in the projection collects their colours.
        sqlQuery.appendRaw(" GROUP BY event.serial");
        sqlQuery.appendRaw(" ORDER BY event.time_start, event.name");

        return new SqlCursorLoader(context, sqlQuery);
    }

    public static long getEventTypeIdFor(long eventId) {
        // Creates a temporary Event only to resolve its type, which may load the row and query the
        // links table.
        Event e = new Event(eventId);
        return e.getEventType();
    }

    public static String getOriginalSerial(long eventId) {
        // The serial is inserted as a quoted literal in the SQL text.
        String originalSerial = DataObject.getSetting(
                "SELECT original_serial FROM event WHERE serial = '" + eventId + "'", null);
        return originalSerial;
    }

    /**
     * Find the position to highlight in a cursor of events. A current event is chosen if it has more than half of
     * its duration and less than four hours left; otherwise the first upcoming event. If neither is found, the last
     * event is returned.
     *
     * @param c the list of events
     * @return the position
     */
    public static int findCurrentPosition(Cursor c) {
        // Column indexes come from the cached projection, so the cursor must be one built with
        // getProjection columns first, as loadQuery and the other loaders do.
        int start = getProjection().indexOf("event.time_start");
        int stop = getProjection().indexOf("event.time_stop");
        int res = 0;
        if (c != null && c.getCount() > 0) {
            // Moving to -1 makes the loop start at the first row whatever position the caller left
            // the cursor at.
            c.moveToPosition(-1);
            long now = System.currentTimeMillis();
            while (c.moveToNext()) {
                Date startDate = DateUtil.parseUtcDateTime(c.getString(start));
                Date endDate = DateUtil.parseUtcDateTime(c.getString(stop));
                // Rows where either date is missing or cannot be parsed are skipped.
                if (startDate != null && endDate != null) {
                    long stopMillis = endDate.getTime();
                    long startMillis = startDate.getTime();
                    // If the first row has not started yet, nothing is running or earlier, so
                    // position 0 is chosen at once.
                    if (c.getPosition() == 0 && now <= startMillis) {
                        res = 0;
                        break;
                    } else if (startMillis <= now && stopMillis >= now) {
                        long eventDuration = stopMillis - startMillis;
                        if (eventDuration >= 0) {
                            // A zero-length event running right now is chosen directly, which also
                            // avoids dividing by zero below.
                            if (eventDuration == 0) {
                                res = c.getPosition();
                                break;
                            }
                            // Example: an event from 10:00 to 12:00 with now at 10:30 has 1.5
                            // hours left out of 2. The share left is 0.75, above 0.5, and 1.5
                            // hours is under 4, so it is chosen. At 11:30 the share left is 0.25,
                            // so it is not.
                            float timeRemaining = stopMillis - now;
                            float percentTimeLeft = timeRemaining / eventDuration;
                            float hoursRemaining = timeRemaining / (1000 * 60 * 60);
                            if (percentTimeLeft > 0.5 && hoursRemaining < 4) {
                                res = c.getPosition();
                                break;
                            }
                        }
                    }
                    // A row that has not started yet is the first upcoming event, because rows
                    // come ordered by start time. The running event check above takes priority
                    // over it.
                    if (startDate.getTime() >= now) {
                        res = c.getPosition();
                        break;
                    }
                }
            }
            // After a break the cursor is still on the chosen row. If the loop runs out of rows,
            // moveToNext leaves the position equal to the count, so the last index is returned.
            if (c.getPosition() < c.getCount()) {
                res = c.getPosition();
            } else {
                res = c.getCount() - 1;
            }
        }
        return res;
    }

    public static Projection getProjection() {
        // Built once and cached in a static field. Later CONFIG or schema changes are ignored
        // until resetProjection is called.
        if (projection == null) {
            Projection proj = new Projection(baseProjection.toArray());

            if (CONFIG.isEventMediaLinksEnabled()) {
                String videoSql = DataObject.dataExtensionSql("videos", "event.serial", "event");
                // The SQL from dataExtensionSql is wrapped as "(… ) AS video_link", turning it
                // into a subselect column named video_link. Music is handled the same way.
                videoSql += ") AS video_link";
                videoSql = "(" + videoSql;
                proj.add(videoSql);

                String musicSql = DataObject.dataExtensionSql("music", "event.serial", "event");
                musicSql += ") AS music_link";
                musicSql = "(" + musicSql;
                proj.add(musicSql);
            }

            if (CONFIG.isEnableCategoryColorInSchedule()) {
                // This column needs the main_event_category joins that the loaders add under the
                // same flag. Without them the name would not resolve.
                proj.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
            }

            // Image and is_tba columns are added only when the schema has them, so the projection
            // works with older databases.
            if (SqliteDB.fieldExistsInDefault("event", "event.top_right_image_url")) {
                proj.add("event.top_right_image_url");
            }

            if (SqliteDB.fieldExistsInDefault("event", "event.left_image_url")) {
                proj.add("event.left_image_url");
            }

            if (SqliteDB.fieldExistsInDefault("event", "event.is_tba")) {
                proj.add("event.is_tba");
            }

            projection = proj;
        }
        return projection;
    }

    public static Projection getIndexProjection() {
        Projection proj = new Projection(Index.getProjection().toArray());
        // Adds entity_name, which buildTypesQuery sorts by.
        proj.add("entity.name entity_name");
        return proj;
    }

    public static long findSerial(final String data) {
        return DataObject.findSerialInTable("event", data);
    }

    public static String formatDateWithTimeZone(Date start, Date end, String timeDisplay) {
        // The same time-only format is used for start and end, so no date part is shown.
        SimpleDateFormat sdf = DateUtil.createTimeFormat(DateUtil.getConfiguredTimeZone());
        return formatDateTime(start, end, sdf, sdf, timeDisplay);
    }

    public static String[] getGroupNames(Context context) {
        String[] groupNames = null;
        try {
            // Events with no category group are given the configured default group name, so they
            // form one named group.
            String query = "SELECT IFNULL(eecl.group_name,'" + SEMANTICS.eventGroupDefaultName() + "') " +
                "FROM event e LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial " +
                "LEFT JOIN event_category ec ON ec.serial = eecl.event_category " +
                "GROUP BY eecl.group_name ORDER BY ec.sort_order, eecl.group_name";

            Cursor c = Database.getSqliteDb().rawQueryArgs(query, null);
            if (c != null) {
                int rows = c.getCount();
                if (rows > 0) {
                    // Returns null when there are no rows or when the query throws. The exception
                    // is logged and not rethrown.
                    groupNames = new String[rows];
                    int i = 0;
                    while (c.moveToNext()) {
                        groupNames[i] = c.getString(0);
                        i++;
                    }
                }
                c.close();
            }
        } catch (Throwable t) {
            Log.debugWithThrowable("Event", ".groupNames()", t);
        }
        return groupNames;
    }

    public static boolean hasSpeakers(final String countQuery, final long entityId) {
        boolean hasSpeakers = false;
        try {
            // countQuery must take one bound parameter, the entity id, and return a count in its
            // first column. Any count above zero means speakers exist.
            Cursor c = Database.getSqliteDb().rawQueryArgs(countQuery,
                    new String[]{Long.toString(entityId)});
            if (c != null) {
                if (c.getCount() > 0
                        && c.moveToFirst()
                        && c.getInt(0) > 0) {
                    hasSpeakers = true;
                }
                c.close();
            }
        } catch (Throwable t) {
            Log.debugWithThrowable("Event", "hasSpeakers", t);
        }

        return hasSpeakers;
    }

    /**
     * Builds a quoted, comma-separated SQL list and skips null or empty entries. {"x","","y"}
     * gives "'x', 'y'", and a null or all-empty array gives "".
     */
    private static String joinQuoted(final String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (value != null && value.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append("'").append(value).append("'");
                }
            }
        }
        return sb.toString();
    }

    private void loadRowQuery() {
        // The row query is static and built once, then shared by every Event.
        if (rowQuery != null) {
            return;
        }
        // Column order here must match the indexes read in hydrateFromCursor. selectFieldOrAlias
        // passes the default literals "1" and "0" for the favoritable and is_tba columns.
        String query = "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, " +
                "COALESCE( CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END, et.picture_url ), " +
                "e.top_filter_ref, e.show_whatson," +
                SqliteDB.selectFieldOrAlias("event", "favoritable", "1", "e.favoritable") + ", " +
                "e.registration_requirement," + SqliteDB.selectFieldOrAlias("event", "is_tba", "0", "is_tba") + ", " +
                "e.group_event, e.picture_big_url, e.original_serial, e.details_display_type " +
                "FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial WHERE e.serial = ?1";

        rowQuery = new DataObject.RowQuery(query) {
            @Override
            protected void hydrateFromCursor(DataObject dataObject, Cursor row) throws SQLException {
                Event event = (Event) dataObject;
                event.name = SqliteDB.getStringOr(row, 0, null);
                event.startDate = SqliteDB.getDate(row, 1);
                event.endDate = SqliteDB.getDate(row, 2);
                event.eventTypeId = row.getInt(3);
                event.venueId = row.getInt(4);
                event.description = SqliteDB.getStringOr(row, 5, null);
                event.topFilterRef = row.getInt(6);
                event.showWhatsOn = row.getInt(7) == 1;
                // valid is false only when the favoritable column reads exactly "0". NULL or any
                // other value counts as valid.
                event.valid = !TextUtils.equals(row.getString(8), "0");
                // A value that cannot be parsed as an integer gives 0.
                event.favoritable = MathUtil.parseIntOrDefault(row.getString(9), 0);
                event.registrationRequired = row.getInt(10) == 1;
                event.groupEvent = row.getString(11);
                event.url = row.getString(12);
                event.originalSerial = row.getString(13);
                event.tableAlias = SqliteDB.getStringOr(row, 14, "e");
            }
        };
    }

    public static String replaceDash(String string) {
        // Replaces the " – " separator written by formatDateTimeWith with a string resource.
        return string.replace(" \u2013 ",  Controller.getAppContext().getString(R.string.xa));
    }

    public long getVenueId() {
        ensureLoaded();
        return venueId;
    }

    public Cursor queryCategories() {
        Cursor result = null;
        try {
            // DISTINCT collapses duplicate link rows, so each category serial appears once. Errors
            // are logged and give null.
            String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";
            String serialString = String.valueOf(getSerial());
            result = Database.getSqliteDb().rawQueryArgs(query, new String[]{serialString});

        } catch (Throwable t) {
            Log.debugWithThrowable("Event", "categories()", t);
        }

        return result;
    }

    /**
     * Check to see if this event is overlapping with the given event. Returns false if any of the dates is missing.
     */
    public boolean isOverlapping(Event info) {
        if (info.startDate == null || info.endDate == null || this.startDate == null || this.endDate == null) {
            return false;
        }

        // First case: info starts within this event's range, ends included. For this 10:00–11:00
        // and info 10:30–12:00, the result is true.
        if (isOnOrAfter(this.startDate, info.startDate) && isOnOrBefore(info.startDate, this.endDate)) {
            return true;
        }

        // Second case: info starts on or before this event and ends on or after this event's
        // start. For this 10:00–11:00 and info 9:00–10:15, the result is true.
        if (isOnOrBefore(info.startDate, this.startDate) && isOnOrAfter(this.startDate, info.endDate)) {
            return true;
        }

        return false;
    }

    public SqlCursorLoader getTypesLoader(Context context) {
        return loadTypes(context, false);
    }

    @Override
    public int getViewType() {
        ensureLoaded();
        return favoritable;
    }

    public SqlCursorLoader loadTypes(Context context, boolean withFilter) {
        SqlQuery sqlQuery = buildTypesQuery(withFilter);
        return new SqlCursorLoader(context, sqlQuery);
    }

    public SqlQuery buildTypesQuery(boolean withFilter) {
        SqlQuery sqlQuery = new SqlQuery();

        // Lists the event types linked to this event, each with its optional entity and type
        // category, through the link tables.
        sqlQuery.appendRaw("SELECT DISTINCT " + getIndexProjection().join() + " FROM event_type");
        sqlQuery.appendRaw(" JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type");
        sqlQuery.appendRaw(" LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial");
        sqlQuery.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        sqlQuery.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        sqlQuery.appendRaw(" WHERE event_event_type_links.event = ? ");

        // With the filter on, the configured details display types are tried first. The
        // entity-name list is used only when that setting is empty, never both together.
        if (withFilter) {
            String[] eventtypes = null;
            boolean usedeettype = false;
            String config = CONFIG.getEventTypeDetailsDisplayTypes();
            if (!TextUtils.isEmpty(config)) {
                eventtypes = config.split(",");
                if (eventtypes != null && eventtypes.length > 0) {
                    sqlQuery.appendRaw(" AND event_type.details_display_type IN (" + joinQuoted(eventtypes) + ") ");
                    usedeettype = true;
                }
            }
            if (!usedeettype) {
                config = CONFIG.getEventTypeEntityNames();
                if (!TextUtils.isEmpty(config)) {
                    eventtypes = config.split(",");

                    if (eventtypes != null && eventtypes.length > 0) {
                        sqlQuery.appendRaw(" AND entity.name IN (" + joinQuoted(eventtypes) + ") ");
                    }
                }
            }
        }

        // GROUP BY event_type.serial together with DISTINCT keeps one row per event type, even
        // when it has several entity or category links.
        sqlQuery.appendRaw(" GROUP BY event_type.serial");
        sqlQuery.appendRaw(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, entity.sort_order, entity_name, event_type.sort_order, event_type.name_last COLLATE NOCASE, event_type.name COLLATE NOCASE");

        // The only "?" placeholder, in the WHERE clause, is bound to this event's serial.
        String eventSql = Long.toString(getSerial());
        sqlQuery.addArg(eventSql);
        return sqlQuery;
    }

    public int getEventType() {
        ensureLoaded();
        // A stored type of 0 is treated as unknown and looked up in the links table. When that
        // lookup finds nothing, 0 is kept, so the lookup runs again on the next call.
        if (eventTypeId == 0) {
            String typeQuery = "SELECT event_type FROM event_event_type_links WHERE event=" + getSerial();
            eventTypeId = DataObject.getSettingInt(typeQuery, 0);
        }
        return eventTypeId;
    }

    public List<String> getCategorySerials() {
        // Cached after the first call. If the category query fails, the list stays empty and is
        // still cached.
        if (categories == null) {
            Cursor c = queryCategories();
            categories = new ArrayList<String>();

            try {
                while (c.moveToNext()) {
                    String categorySerial = c.getString(0);
                    // Empty serials are skipped, so the list holds only non-empty strings.
                    if (!TextUtils.isEmpty(categorySerial)) {
                        categories.add(categorySerial);
                    }
                }
            } catch (Exception e) {
                Log.verboseWithThrowable("Event", "Exception in getCategoriesSerials()", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return categories;
    }

    public EventCategory getCategoryWithColor() {
        // Returns null when the colour column does not exist, so older databases never run the
        // query below.
        if (!SqliteDB.fieldExistsInDefault("event_category", "event_category.background_color")) {
            return null;
        }
        String query = "SELECT event_category.serial FROM event_category" +
            " JOIN event_event_category_links ON event_category = event_category.serial" +
            " WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";

        try {
            String serialString = String.valueOf(getSerial());
            Cursor c = Database.getSqliteDb().rawQueryArgs(query, new String[]{serialString});
            // Only the first matching category is used, chosen by LIMIT 1 with no ORDER BY. No
            // match or an error gives null.
            if (c.getCount() > 0) {
                c.moveToFirst();
                EventCategory e = new EventCategory(c.getInt(0));
                c.close();
                return e;
            }
            c.close();
        } catch (Throwable t) {
            Log.debugWithThrowable("Event", "getCategoryWithColor()", t);
        }
        return null;
    }

    public String getDateTimeDisplay() {
        return formatDates(getStartDate(), getEndDate(), null);
    }

    public String getTimeDisplay() {
        String timeText = getTimeDisplayText();
        // The stored time_display text wins. Only an empty value falls back to the formatted start
        // and end dates.
        if (TextUtils.isEmpty(timeText)) {
            timeText = getDateTimeDisplay();
        }
        return timeText;
    }

    @Override
    public boolean isCollapsible() {
        return EventFavorites.isFavorite(serial);
    }

    @Override
    public int getLayoutHeight(Context context, int currentHeight) {
        return EventFavorites.cycleRanking(this, currentHeight);
    }

    @Override
    public void postNavigation() {
        // When isEventOpenWithoutSpeakers is false and the event type has no speakers, navigation goes to the event
        // type's Index instead of this event.
        if (!CONFIG.isEventOpenWithoutSpeakers()) {
            long eventTypeId = getEventTypeIdFor(serial);
            if (!EventObj.hasSpeakers(serial, eventTypeId)) {
                Index index = new Index(eventTypeId);
                index.postNavigation();
                return;
            }
        }
        super.postNavigation();
    }

    @Override
    public String getOriginalSerial() {
        ensureLoaded();
        return originalSerial;
    }

    @Override
    protected String parseMatch(Context context, String text, Map<String, String> params, String match, String placeholder, boolean encodeInitial) {
        if (placeholder.equals("start_time_and_date_display")) {
            String startTimeValue = buildStartDisplay();
            return text.replace(match, startTimeValue);
        } else {
            return super.parseMatch(context, text, params, match, placeholder, encodeInitial);
        }
    }

    @Override
    protected String replaceColumnMatch(String text, Map<String, String> params, String match, String placeholder, String column, String detailValue, boolean encode) {

        // The venue column reads the detail value from this event's Venue instead of the event
        // row.
        if (column.equals("venue")) {
            long id = getVenueId();
            Venue venue = new Venue(id);

            String value = venue.getDataValue(detailValue);

            if (encode) {
                try {
                    // When encoding fails, the raw value is kept and the error is logged.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.debugWithThrowable("Event", "parseMatch", e);
                }
            }

            return text.replace(match, value);
        }

        return super.replaceColumnMatch(text, params, match, placeholder, column, detailValue, encode);
    }

    /**
     * Get the event start time in millis
     *
     * @return the milliseconds or -1 if there is no start date
     */
    public long getStartMillis() {
        ensureLoaded();
        // Returning -1 lets callers sort or compare without a null check.
        return startDate == null ? -1 : startDate.getTime();
    }

    @Override
    public String getUrl() {
        ensureLoaded();
        // An empty picture_big_url falls back to the event type's big picture and is cached in
        // url. If that is also empty, the fallback query runs again on each call.
        if (TextUtils.isEmpty(url)) {
            String q = "SELECT et.picture_big_url  FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial WHERE e.serial = " + getSerial();
            url = getDataString(q, null);
        }
        return url;
    }

    public String getTimeDisplayText() {
        // The column check comes first, so a database without time_display returns "" instead of
        // failing in getDataValueOrDefault.
        if (!SqliteDB.fieldExists(Database.getSqliteDb(), "event", "time_display")) {
            return "";
        }
        return getDataValueOrDefault("time_display", "");
    }

    public String getGroupEvent() {
        ensureLoaded();
        return groupEvent;
    }

    @Override
    public void onAttach(Context context) {
        // Queues a SyncFavorite stamped with the current time and flag 0. onDetach below queues
        // the same record with flag 1.
        SyncFavorite record = new SyncFavorite(new Date(), this, 0);
        new FavoriteManager().enqueue(record, 0, null);
    }

    @Override
    public void onDetach(Context context) {
        SyncFavorite record = new SyncFavorite(new Date(), this, 1);
        new FavoriteManager().enqueue(record, 0, null);
    }

    public boolean isPast() {
        ensureLoaded();
        // Past is judged by the start time only, so a running event counts as past. A null start
        // date is never past.
        return startDate != null && startDate.before(DateUtil.now());
    }

    @Override
    public String name() {
        ensureLoaded();
        String ownName = this.name;
        // A missing event name falls back to the name of the event type's Index and is cached in
        // this.name.
        if (ownName == null) {
            Index index = new Index(getEventType());
            ownName = index.name();
            this.name = ownName;
        }
        return ownName;
    }

    /**
     * @return true if the is_tba column of this event is 1
     */
    public boolean isRegistrationRequired() {
        ensureLoaded();
        return registrationRequired;
    }

    /**
     * Load this object from the database, initializing all fields
     */
    @Override
    protected void load() {
        // Makes sure the shared row query exists before hydrating this object from its row.
        loadRowQuery();
        rowQuery.hydrate(this);
    }

    public String getRelatedEvents() {
        return getDataValue("related_events");
    }

    public SqlCursorLoader getAgendaLoader(Context context) {
        SqlQuery sqlQuery = buildOwnQuery(context);
        return new SqlCursorLoader(context, sqlQuery);
    }

    private SqlQuery buildOwnQuery(Context context) {
        SqlQuery sqlQuery = new SqlQuery();

        boolean hasAllowed = SqliteDB.tableExistsCached(Database.getSqliteDb(), "Allowed");
        String optionalFields = hasAllowed ? ", allowed" : "";
        String dbProjection = getProjection().join();

        sqlQuery.appendRaw("SELECT DISTINCT " + dbProjection + optionalFields + " FROM event");

        if (hasAllowed) {
            sqlQuery.appendRaw(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        sqlQuery.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        sqlQuery.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        if (CONFIG.isEnableCategoryColorInSchedule()) {
            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                sqlQuery.appendRaw(" LEFT");
            }

            sqlQuery.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                sqlQuery.appendRaw(" LEFT");
            }

            sqlQuery.appendRaw(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        // The opening parenthesis groups the serial and group conditions, so the Allowed filter
        // below applies to both.
        sqlQuery.appendRaw(" WHERE (event.serial = ?");

        // Arguments are added in the order the "?" placeholders appear: the serial first, then the
        // group id when present.
        sqlQuery.addArg(Long.toString(getSerial()));

        String groupId = getGroupEvent();
        if (!TextUtils.isEmpty(groupId)) {
            sqlQuery.appendRaw(" OR event.group_event = ?");
            sqlQuery.addArg(groupId);
        }
        sqlQuery.appendRaw(")");

        if (hasAllowed) {
            sqlQuery.appendRaw(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        sqlQuery.appendRaw(" GROUP BY event.serial");
        sqlQuery.appendRaw(" ORDER BY event.time_start");

        return sqlQuery;
    }

    @Override
    public AgendaObj getAgendaObj() {
        return new EventAgenda(this);
    }

    public SqlCursorLoader getSponsorsLoader(Context context) {
        String query = "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url " +
                " FROM sponsor_event_links as link JOIN sponsor ON link.sponsor = sponsor.serial " +
                " WHERE link.event = ?1";

        String serialString = String.valueOf(getSerial());
        return new SqlCursorLoader(context, Database.getSqliteDb().getDatabase(), query, new String[]{serialString});
    }

    public SqlCursorLoader getChildEventsLoader(Context context) {
        SqlQuery sqlQuery = new SqlQuery();

        boolean hasAllowed = SqliteDB.tableExistsCached(Database.getSqliteDb(), "Allowed");
        String allowedPiece = hasAllowed ? ", allowed" : "";
        String dbProjection = getProjection().join();

        sqlQuery.appendRaw("SELECT DISTINCT " + dbProjection + allowedPiece + " FROM event");

        // The inner join keeps only events linked as children, and the WHERE clause limits the
        // parent to this event.
        sqlQuery.appendRaw(" JOIN event_event_links ON event_event_links.event_child = event.serial");

        if (CONFIG.isEnableCategoryColorInSchedule()) {
            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                sqlQuery.appendRaw(" LEFT");
            }

            sqlQuery.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                sqlQuery.appendRaw(" LEFT");
            }

            sqlQuery.appendRaw(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        sqlQuery.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        sqlQuery.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        if (hasAllowed) {
            sqlQuery.appendRaw(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        sqlQuery.appendRaw(" WHERE event_event_links.event_parent = ?");
        sqlQuery.addArg(Long.toString(getSerial()));

        if (hasAllowed) {
            sqlQuery.appendRaw(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        sqlQuery.appendRaw(" GROUP BY event.serial");
        // Children that start at the same time are ordered by sort_order.
        sqlQuery.appendRaw(" ORDER BY event.time_start , event.sort_order");
        return new SqlCursorLoader(context, sqlQuery);
    }

    public Loader<Cursor> getTicketsLoader(final Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        // ?1 is used twice and bound to one argument, the serial. When this event's group_event is
        // NULL, the equality test is never true, so only the event itself can match.
        String query = "SELECT event.serial as _id,event.price as price, event.tickets_url as " +
                "ticket_url,event.time_start as date,venue.name as venue " +
                " FROM event  " +
                "LEFT JOIN venue ON event.venue = venue.serial " +
                "WHERE (event.serial = ?1 " +
                " OR group_event = (SELECT group_event from event " +
                "WHERE event.serial = ?1)) " +
                " AND (event.price <> '' OR event.tickets_url <> '')   ORDER BY time_start";
        sqlQuery.appendRaw(query);
        sqlQuery.addArg("" + getSerial());
        return new SqlCursorLoader(context, sqlQuery);
    }

    /**
     * @return duration of event in milliseconds, or -1 if a date is missing
     */
    public long getDuration() {
        Date end = getEndDate();
        Date start = getStartDate();

        if (end == null || start == null) {
            return -1;
        }

        // Example: 10:00 to 11:30 gives 5,400,000 ms. An end before the start gives a negative
        // value.
        return end.getTime() - start.getTime();
    }

    @Override
    public String getDetailsDisplayType() {
        ensureLoaded();
        return tableAlias;
    }

    /**
     * @return The start date of the event
     */
    public Date getStartDate() {
        ensureLoaded();
        return startDate;
    }

    /**
     * @return The end date of the event
     */
    public Date getEndDate() {
        ensureLoaded();
        return endDate;
    }

    public int getTopFilterRef() {
        ensureLoaded();
        return topFilterRef;
    }

    public enum TimeFrame {PAST, NOW, FUTURE};

    @Override
    public String getExtraInfo() {
        return "/event";
    }

    @Override
    public String getTableName() {
        return "event";
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    @Override
    public String getTypeCode() {
        return "e";
    }

    /**
     * Adapts an Event to AgendaObj. Labels come from string resources, and favourite, reminder and
     * calendar state comes from EventFavorites.
     */
    public static class EventAgenda implements AgendaObj {
        Event event;

        public EventAgenda(Event parent) {
            event = parent;
        }

        private void favoriteIfNeeded() {
            // Acts only when the event has no favourite count yet. It then calls getLayoutHeight,
            // which calls EventFavorites.cycleRanking, and posts a FAVORITED FavoriteChange on the
            // bus.
            if (event.getFavoriteCount() == 0) {
                event.getLayoutHeight(Controller.getAppContext().getApplicationContext(), 0);
                BusProvider.post(new FavoriteChange(FavoriteStatus.FAVORITED, event));
            }
        }

        public void addToCalendar(long eventId, String title, String whichColumn, long alarmMinutes) {
            AgendaUtil.scheduleAlarm(eventId, title, whichColumn, alarmMinutes);
        }

        public boolean isBookable() {
            // Bookable means not yet started and isRegistrationRequired false, which reflects the
            // is_tba column.
            return !event.isPast() && !event.isRegistrationRequired();
        }

        @Override
        public void setFavorite(boolean favorite) {
            EventFavorites.cancelReminders(event, favorite);
        }

        @Override
        public boolean isPast() {
            return event.isPast();
        }

        @Override
        public int getAgendaStatus() {
            return EventFavorites.getCalendarId(event);
        }

        @Override
        public String getFavoriteLabel() {
            return Controller.getAppContext().getString(R.string.d7);
        }

        @Override
        public Date getStart() {
            return event.getStartDate();
        }

        @Override
        public void onPrimaryAction() {
            favoriteIfNeeded();
        }

        @Override
        public boolean isStatusSet(int id) {
            return EventFavorites.scheduleReminder(event, id);
        }

        @Override
        public void setStatus(int which, long when) {
            EventFavorites.updateCalendarLink(this.event, which, when);
        }

        @Override
        public String getUnfavoriteLabel() {
            return Controller.getAppContext().getString(R.string.k8);
        }

        @Override
        public String getVenueName() {
            Venue venue = new Venue(event.getVenueId());
            // Returns an empty string when the venue id does not resolve to a serial, so callers
            // never receive null.
            if (venue.hasSerial()) {
                return venue.name();
            }
            return "";
        }

        @Override
        public String getImageUrl() {
            return event.getDescriptionShowMore();
        }

        @Override
        public String getRemindLabel() {
            return Controller.getAppContext().getString(R.string.m9);
        }

        @Override
        public String getReminderDialogMessage() {
            return Controller.getAppContext().getString(R.string.event_agenda_reminder_dialog_message);
        }

        @Override
        public String getApplyToAllLabel() {
            return Controller.getAppContext().getString(R.string.event_agenda_apply_to_all);
        }

        @Override
        public String getApplyToThisLabel() {
            return Controller.getAppContext().getString(R.string.event_agenda_apply_to_this);
        }

        @Override
        public String getAddToCalendarMessage() {
            return Controller.getAppContext().getString(R.string.event_agenda_add_to_calendar_message);
        }

        @Override
        public String getRemoveFromCalendarMessage() {
            return Controller.getAppContext().getString(R.string.event_agenda_remove_from_calendar_message);
        }

        @Override
        public long getFavoriteId() {
            return EventFavorites.getCalendarEventId(event);
        }

        @Override
        public int getFavoriteStatusValue() {
            return EventFavorites.getReminder(event.getSerial());
        }

        @Override
        public void onSecondaryAction() {
            // Runs the same check as onPrimaryAction, so either action favourites an event that
            // has no favourite count yet.
            favoriteIfNeeded();
        }

        @Override
        public String getTitle() {
            return event.name();
        }

        @Override
        public long getId() {
            return event.getSerial();
        }

        @Override
        public String getCalendarLabel() {
            return Controller.getAppContext().getString(R.string.q0);
        }

        @Override
        public boolean hasFavorites() {
            // Any reminder value above zero counts as having favourites.
            return getFavoriteStatusValue() > 0;
        }

        @Override
        public String getShareLabel() {
            return Controller.getAppContext().getString(R.string.y0);
        }

        @Override
        public String getDetailsLabel() {
            return Controller.getAppContext().getString(R.string.h8);
        }

        @Override
        public boolean isReminderActive() {
            // Active only when a positive calendar event id is stored and AgendaUtil still finds
            // that event.
            long eventId = getFavoriteId();
            return eventId > 0 && AgendaUtil.eventExists(eventId);
        }

        @Override
        public String getMapLabel() {
            return Controller.getAppContext().getString(R.string.m0);
        }

        @Override
        public String getTicketLabel() {
            return Controller.getAppContext().getString(R.string.d8);
        }

        @Override
        public boolean isFeatured() {
            return event.hasSerial();
        }

        @Override
        public Date getEndDate() {
            return event.getEndDate();
        }
    }
}
