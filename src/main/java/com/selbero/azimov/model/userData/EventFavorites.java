package com.selbero.azimov.model.userData;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Utility class to manage event favorites
 */
public class EventFavorites extends UserDataBase {

    /**
     * Retrieves the loader with favorites matching the client's settings for displaying child events or not
     *
     * @param context
     * @param columns
     * @return
     */
    public static SqlCursorLoader getFavoritesLoader(Context context, String[] columns) {
        // Serials of every row with a non-zero active value, negative values included.
        List<Long> serials = getActiveEventSerials();
        //if client prefers not to see child events if parents are present, cull them
        if (!CONFIG.isFavoritesShowChildEvents()) {
            removeChildEvents(serials);
        }
        return Event.loadByIdsAndTypes(context, serials, columns);
    }

    /**
     * Get event favorite
     *
     * @param serial
     * @return the active value, 0 if not a favorite
     */
    public static int getActiveState(final long serial) {
        // Rows with active 0 are filtered out, so a missing row and a cleared row both give 0.
        final Cursor cursor = getUserDatabase().query(
                "EventFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(serial), getProductId()},
                null,
                null,
                null);
        int active = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return active;
    }

    /**
     * Get reminder state for an event
     *
     * @param serial
     * @return the reminder value, 0 if none is set
     */
    public static int getReminder(final long serial) {
        int reminder = 0;
        // Only the first matching row is read, because of the "1" limit.
        final Cursor cursor = getUserDatabase().query("EventFavorites", new String[]{"reminder"}, "serial = ? AND pid = ?", new String[]{String.valueOf(serial), getProductId()}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                reminder = cursor.getInt(0);
            }
            cursor.close();
        }
        return reminder;
    }

    /**
     * The cursor over favorites which needs to be synchronised to API
     *
     * @return
     */
    public static Cursor getUnsynchronisedFavorites() {
        final String[] COLUMNS = new String[]{"_id", "serial", "timestamp", "active"};
        final String selection = "pid = ? AND synchronised=0";

        return getUserDatabase().query("EventFavorites", COLUMNS, selection, new String[]{getProductId()}, null, null, null);
    }

    /**
     * The cursor over favorites which needs to be synchronised to API ext
     *
     * @return
     */
    public static Cursor getUnsyncedExtFavorites() {
        final String[] COLUMNS = new String[]{"_id", "serial", "timestamp", "active"};
        final String selection = "pid = ? AND synchronised_ext=0";

        return getUserDatabase().query("EventFavorites", COLUMNS, selection, new String[]{getProductId()}, null, null, null);
    }


    /**
     * Checks if the given event serial has a `feedback` details display associated
     * with it.
     *
     * @param serial
     * @return
     */
    public static boolean hasFeedbackExtension(long serial) {
        // This query runs against the content database, not the user database. The event has a
        // feedback extension only when a data extension matches the event's own details display
        // type and a details_display row with style "feedback".
        final SqliteDB db = Database.getSqliteDb();
        SqlQuery query = new SqlQuery("SELECT de.serial");
        query.appendRaw(" FROM data_extensions de");
        query.appendRaw(" JOIN event e ON e.serial=de.serial_ref");
        query.appendRaw(" AND e.details_display_type=de.table_name");
        query.appendRaw(" AND e.serial=?");
        query.addArg(String.valueOf(serial));
        query.appendRaw(" JOIN details_display dd ON dd.type=de.table_name  AND dd.style=?  AND dd.data_extension_key=de.key");
        query.addArg("feedback");

        Cursor cursor = db.rawQueryFromBuilder(query);
        boolean exts = false;
        if (cursor != null) {
            exts = cursor.getCount() > 0;
            cursor.close();
        }
        return exts;
    }

    /**
     * Check if we have an event set as favorite
     *
     * @param serial
     * @return true if there is an entry for serial in the favorites table false otherwise
     */
    public static boolean isFavorite(long serial) {
        Cursor cursor = getUserDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), getProductId()},
                null,
                null,
                null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }


    /**
     * Cycle to the next favorite ranking for specified event
     *
     * @param event
     * @return the new active value
     */
    public static int cycleRanking(Event event, int active) {
        // Wraps like AttendeeFavorites.cycleRanking. The result is saved through the favorite
        // manager with the current time.
        active = (active + 1) % RankingFavorite.getLevelCount();
        SyncFavorite f = new SyncFavorite(new Date(), event, active);
        FavoriteManager favoriteManager = new FavoriteManager();
        favoriteManager.saveFavorite(f, 0, null);
        return active;
    }

    /**
     * Update reminder for a specific event
     *
     * @param event
     * @param minutes
     */
    public static void updateReminder(Event event, int minutes) {
        final ContentValues values = new ContentValues();
        values.put("reminder", String.valueOf(minutes));
        // When minutes is 0, title and subtitle are blanked. cancelReminders reads these two
        // columns back to build the alarm intent it cancels.
        values.put("title", minutes == 0 ? "" : event.name());
        values.put("subtitle", minutes == 0 ? "" : DateUtil.createDateFormat(DateUtil.getConfiguredTimeZone()).format(event.getStartDate()));

        getUserDatabase().update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(event.getSerial()), getProductId()});
    }

    /**
     * Clears the alarm for a specific event
     *
     * @param id
     * @param title
     * @param subtitle
     */
    public static void cancelAlarm(long id, String title, String subtitle) {
        AlarmManager am = (AlarmManager) Controller.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // The serial is narrowed to int for the alarm intent. cancelReminders narrows it the same
        // way.
        PendingIntent pi = Notifications.createBroadcastIntent((int) id, title, subtitle, AlarmReceiver.class);
        am.cancel(pi);
    }

    /**
     * Remove all child events from specified list
     *
     * @param serials
     */
    private static void removeChildEvents(final List<Long> serials) {
        if (serials == null || serials.isEmpty()) return;
        try {
            // Serials are inlined into the IN list. Any serial found as a child in
            // event_event_links is dropped, whether or not its parent is in the list.
            try (final Cursor cursor = Database.getSqliteDb().queryTable("event_event_links", new String[]{"event_child"}, "event_child IN (" + TextUtils.join(",", serials) + ")", null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // The cast to Long makes this List.remove(Object) rather than remove(int
                    // index).
                    serials.remove((Long) cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the list may come back only partly culled.
            Log.errorWithThrowable("EventFavorites", "removeChildEvents", e);
        }
    }

    /**
     * Clears all reminder for specified event
     *
     * @param event_serial
     */
    public static void clearReminders(final long event_serial, boolean deleteDB) {
        cancelReminders(new Event(event_serial), deleteDB);
    }

    /**
     * Cancels all reminders associated with the event
     * @param event
     * @param deleteDB - setting the reminder field in the user db
     */
    public static void cancelReminders(Event event, boolean deleteDB) {
        String[] id_params = {"title", "subtitle"};
        String[] evt_params = {String.valueOf(event.getSerial()), getProductId()};
        String evt_where = "serial = ? AND pid = ?";
        final Cursor cursor = getUserDatabase().query("EventFavorites", id_params, evt_where, evt_params, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One cancel runs per matching row. With deleteDB the reminder column is reset to
                // 0 as well.
                EventFavorites.cancelAlarm((int) event.getSerial(), cursor.getString(0), cursor.getString(1));
                if(deleteDB){
                    EventFavorites.updateReminder(event, 0);
                }
            }
            cursor.close();
        }
    }

    /** cancels any existing alarm and attempts to create a new one using the provided
     * minutes
     * @param event
     * @param minutes
     * @return true if the event has a start date and minutes is positive, false otherwise
     */
    public static boolean scheduleReminder(Event event, int minutes) {

        // A null event schedules nothing.
        if (event == null) {
            return false;
        }
        //cancel any existing reminders
        cancelReminders(event, true);
        //Minutes can be zero if the user doesn't want a reminder
        if (minutes > 0 && event.getStartDate() != null) {
            // The 1000L forces long arithmetic. For example, 15 minutes gives 900000 ms, so a
            // 10:00 start schedules a 9:45 alarm.
            long interval = minutes * 60 * 1000L;
            Date d = event.getStartDate();
            if (d != null) {
                long time = d.getTime() - interval;
                //is this time in the future?
                //if so schedule it
                if (time > System.currentTimeMillis()) {
                    //schedule
                    EventFavorites.updateReminder(event, minutes);
                    EventFavorites.scheduleAgendaAlarm(event, time);
                }
                // Returns true even when the alarm time is already past. In that case nothing is
                // scheduled, and the reminder column was already reset by cancelReminders.
                return true;
            }
        }
        return false;
    }

    /**
     * Mark the given favorite row ids as synchronised
     *
     * @param ids
     */
    public static void markSynchronised(Collection<Integer> ids) {
        final ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        getUserDatabase().update("EventFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getProductId()});
    }

    /**
     * Schedules an alarm for a specific event
     *
     * @param event
     * @param time
     */
    public static void scheduleAgendaAlarm(final Event event, final long time) {
        Event.EventAgenda agenda = new Event.EventAgenda(event);
        agenda.addToCalendar(event.getSerial(), event.name(), event.getDateTimeDisplay(), time);
    }

    /**
     * Calculates time and issues a request to schedule an alarm for this event
     *
     * @param event
     * @param minutes
     */
    public static boolean scheduleReminderForEvent(Event event, int minutes) {
        if (event == null) {
            return false;
        }
        // Unlike scheduleReminder, this neither cancels existing alarms first nor writes the
        // reminder column.
        if (minutes > 0 && event.getStartDate() != null) {
            long interval = minutes * 60 * 1000L;
            Date d = event.getStartDate();
            if (d != null) {
                long time = d.getTime() - interval;
                //is this time in the future?
                //if so schedule it
                if (time > System.currentTimeMillis()) {
                    //schedule
                    EventFavorites.scheduleAgendaAlarm(event, time);
                } else {
                    //the reminder is in the past => clear it
                    clearReminders(event.getSerial(), true);
                }
                // True whenever a start date exists and minutes is positive. A past reminder is
                // cleared from the row instead of scheduled.
                return true;
            }
        }
        return false;
    }

    /**
     * Reschedules the stored reminders of active favorites whose event exists
     */
    public static void rescheduleReminders() {

        String[] serial = {"serial", "reminder"};
        // Only rows with active exactly 1 are rescheduled. Events that no longer exist are
        // skipped.
        String where = "reminder!=0 AND active=1";
        final Cursor cursor = getUserDatabase().query("EventFavorites", serial, where, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long eid = cursor.getLong(0);
                Event e = new Event(eid);
                if (e.hasSerial()) {
                    int reminder = cursor.getInt(1);
                    scheduleReminderForEvent(e, reminder);
                }
            }
            cursor.close();
        }
    }

    /**
     * Used to return event serials that overlap with the given Event serial's duration
     *
     * @param e
     * @return
     */
    public static long[] getOverlappingEvents(Event e, boolean checkFreeEvents) {
        long[] overlapping;

        // The favorite serials are inlined as a CSV list inside parentheses.
        String favorites = "(" + getLegacyColumns() + ")";

        // ?1 is reused for every occurrence, so one parameter is enough. The event itself is
        // excluded.
        String sql = "SELECT e.serial, (SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, (SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop FROM event AS e WHERE e.serial IS NOT ?1" +
                " \n AND e.serial IN " + favorites;
        if (checkFreeEvents) {
            // checkFreeEvents restricts the result to events with registration_requirement above
            // 0.
            sql = sql + " AND e.registration_requirement > 0";
        }
        // Events overlap when either one starts inside the other. Touching ends do not count: with
        // a target of 10:00-11:00, an event at 11:00-12:00 is not returned but one at 10:30-11:30
        // is.
        sql = sql + " AND (" +
                "(e.time_start <= target_time_start AND e.time_stop > target_time_start) OR (target_time_start <= e.time_start AND target_time_stop > e.time_start)" +
                ")";

        String[] params = {String.valueOf(e.getSerial())};

        Cursor cursor = null;
        final SqliteDB db = Database.getSqliteDb();
        try {
            cursor = db.rawQueryArgs(sql, params);
            // The array is sized from the row count before iterating, so every slot is filled.
            overlapping = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                overlapping[i++] = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return overlapping;
    }

    /**
     * Get all favorite event.serial values
     *
     * @return
     */
    public static List<Long> getActiveEventSerials() {
        Cursor cursor = getUserDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active <> 0",
                new String[]{getProductId()},
                null,
                null,
                null);
        List<Long> ids = new ArrayList<Long>(cursor.getCount());
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Get all favorite events with active >= 1. Empty array if there are none
     *
     * @return the list of active events in favorites
     */
    public static Event[] getActiveEvents() {
        // Unlike getActiveEventSerials, which uses active <> 0, rows with a negative active value
        // are left out here.
        Cursor cursor = getUserDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active>=1",
                new String[]{getProductId()},
                null,
                null,
                null);
        Event[] evts;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int count = 0;
                evts = new Event[cursor.getCount()];
                while (cursor.moveToNext()) {
                    evts[count++] = new Event(cursor.getLong(0));
                }
            } else {
                evts = new Event[0];
            }
            cursor.close();
        } else {
            evts = new Event[0];
        }
        return evts;
    }

    /**
     * Returns a list of events for which a calendar has been issued
     *
     * @return
     */
    public static List<Event.EventAgenda> getAgendaEntries() {
        List<Event.EventAgenda> events = new ArrayList<Event.EventAgenda>();
        // Only rows already linked to a calendar entry are listed. DISTINCT keeps one entry per
        // serial.
        Cursor cursor = getUserDatabase().query(
                "EventFavorites",
                new String[]{"DISTINCT serial"},
                "pid = ? AND active>=1 AND calendar_event_id > 0",
                new String[]{getProductId()},
                null,
                null,
                null);

        if (cursor == null) return events;
        while (cursor.moveToNext()) {
            events.add(new Event.EventAgenda(new Event(cursor.getLong(0))));
        }
        cursor.close();
        return events;
    }

    /**
     * @return a string of CSV with all favorite ids for internal use getAll active
     */
    public static String getLegacyColumns() {
        return LegacyFavoritesUtil.querySerials("EventFavorites", "serial", "pid", "active");
    }

    /**
     * Returns calendar event id of the specified event if present, 0 otherwise)
     *
     * @param e
     * @return
     */
    public static long getCalendarEventId(Event e) {
        long eventId = 0;
        // Reads at most one row and returns 0 when none exists.
        final Cursor cursor = getUserDatabase().query("EventFavorites", new String[]{"calendar_event_id"}, "serial = ? AND pid = ?", new String[]{String.valueOf(e.getSerial()), getProductId()}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                eventId = cursor.getLong(0);
            }
            cursor.close();
        }
        return eventId;
    }

    /**
     * Returns calendar id for the specified event if present, 0 otherwise)
     *
     * @param e
     * @return
     */
    public static int getCalendarId(Event e) {
        int calendarId = 0;
        final Cursor cursor = getUserDatabase().query("EventFavorites", new String[]{"calendar_id"}, "serial = ? AND pid = ?", new String[]{String.valueOf(e.getSerial()), getProductId()}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                calendarId = cursor.getInt(0);
            }
            cursor.close();
        }
        return calendarId;
    }

    private static String getProductId() {
        AppInfoProvider provider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        String productId = provider.createInfo().getEventCode();
        if (TextUtils.isEmpty(productId)) return "";
        return productId;
    }

    /**
     * On Select of an entry to be added to the calendar, we want to make sure that the event has now had a calendar entry added
     *
     * @param e
     * @param calendarId
     * @param eventId
     */
    public static void updateCalendarLink(Event e, int calendarId, long eventId) {
        // Every row of this event for the current product gets the same calendar link.
        final ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("calendar_event_id", eventId);
        getUserDatabase().update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{Long.toString(e.getSerial()), getProductId()});

    }

    public static void requestFeedback(final long evtId, final boolean required) {
        // Does nothing unless the configuration enables it and the event has a feedback extension.
        if (CONFIG.isAddFavoriteToFeedback()) {

            String serial = Long.toString(evtId);
            if (hasFeedbackExtension(evtId)) {
                //check if the user has already answered the feedback
                String answer = FeedbackAnswers.getAnswer(serial, "e");
                // Skipped only when the stored answer is exactly ["1"]. Otherwise the answer is
                // rewritten, as neutral when required and as cleared when not.
                if (answer == null || !answer.equals("[\"1\"]")) {
                    FeedbackAnswer fa = new FeedbackAnswer(serial, "e", -1, -1L);
                    if (required) {
                        fa.setAnswerNeutral();
                    } else {
                        fa.setAnswers(null);
                    }
                    fa.save();
                    // Posted after save, so subscribers reading feedback answers see the new
                    // value.
                    BusProvider.post(new FeedbackAnswers.OnFeedbackChanged());
                    BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                }
            }
        }
    }

    /**
     * Returns an event loader for the given selection
     */
    public static SqlCursorLoader getSearchLoader(Context context, String selection, String[] selectionArgs) {
        return Event.loadByIdStringAndTypes(context, selection, selectionArgs);
    }
}
