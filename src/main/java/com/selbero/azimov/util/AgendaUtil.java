package com.selbero.azimov.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.services.ThreadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This contains useful functions for using the Android calendar.
 *
 */
@SuppressWarnings("deprecation")
public class AgendaUtil {

    // -------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="QUERY AND PREFERENCE METHODS">

    /**
     * @return all favorite agenda obj
     */
    private static List<AgendaObj> getFavoriteAgendaObjs() {
        List<AgendaObj> list = new ArrayList<>();
        list.addAll(EventFavorites.getAgendaEntries());
        list.addAll(getMeetingAgendaObjs());
        return list;
    }

    /**
     * @return all meetings that have a calendar event
     */
    public static List<AgendaObj> getMeetingAgendaObjs() {
        // Only meetings with a positive calendar_event_id are selected. The projection holds just
        // _id, which cursorToAgendaObjs reads as column 0.
        Cursor cursor = Meeting.getUserDatabase().query(Meeting.tableName,
                new String[]{Meeting.Column._id.name()},
                Meeting.Column.calendar_event_id + " > 0",
                null, null, null, null);
        return cursorToAgendaObjs(cursor);
    }

    /**
     * @return All meetings
     */
    public static List<AgendaObj> getAllMeetingAgendaObjs() {
        Cursor cursor = Meeting.getUserDatabase().query(Meeting.tableName,
                new String[]{Meeting.Column._id.name()},
                null, null, null, null, null);
        return cursorToAgendaObjs(cursor);
    }

    /**
     * Takes a cursor will having Meeting._ids
     *
     * @param cursor result containing meeting ids
     * @return list of MeetingAgendas
     */
    private static List<AgendaObj> cursorToAgendaObjs(Cursor cursor) {
        // A null cursor yields an empty list. The cursor is closed here once read, so callers must
        // not reuse it.
        List<AgendaObj> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Meeting meeting = new Meeting(cursor.getLong(0));
                    list.add(new Meeting.MeetingAgenda(meeting));
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * This returns the calendar preference for add-to-calendar defaults
     *
     * @return true if default is to add items to the default calendar, false
     * otherwise
     */
    public static boolean isAddToCalendarDefault() {
        // False when never set.
        return Prefs.getDefault().getBoolean2(
                "pref_default_add_to_calendar", false);
    }

    /**
     * This gets the default calendar id, if isAddToCalendarToDefault() is true.
     *
     * @return calendar id (corresponding to system calendars) or 0 if not set
     */
    public static int getDefaultCalendarId() {
        // 0 means no default calendar has been stored.
        return Prefs.getDefault()
                .getInt2("pref_default_calendar_id", 0);
    }

    /**
     * This gets the default reminder in minutes, if isAddToCalendarToDefault()
     * is true.
     *
     * @return minutes for reminder alarm or -1 if not set
     */
    public static int getDefaultReminder() {
        // -1 means no default reminder has been stored.
        return Prefs.getDefault().getInt2("pref_default_reminder", -1);
    }

    /**
     * This is used to store the default calendar id, and is where it is
     * accessed by other methods in this class.
     *
     * @param calendarId the calendar ID to add all events to by default
     */
    public static void setDefaultCalendarId(int calendarId) {
        Prefs.getDefault().putInt2("pref_default_calendar_id",
                calendarId);
    }

    /**
     * This is used to store the default reminder, and is where it is accessed
     * by other methods in this class.
     *
     * @param reminderMinutes the default number of minutes for the reminder
     */
    private static void setDefaultReminder(int reminderMinutes) {
        Prefs.getDefault().putInt2("pref_default_reminder",
                reminderMinutes);
    }

    /**
     * Sets the default application behavior when the user adds / subtracts
     * events to their favorites list.
     *
     * @param addToCalendar Add to calendar is true, not false
     */
    public static void setDefaultAddToCalendar(boolean addToCalendar) {
        Prefs.getDefault().putBoolean2(
                "pref_default_add_to_calendar",
                addToCalendar);
        // Turning the default off also forgets the chosen calendar, so getDefaultCalendarId
        // returns 0 afterwards. The default reminder is kept.
        if (!addToCalendar) {
            // clear the previous default
            Prefs.getDefault().remove2(
                    "pref_default_calendar_id");
        }
    }// </editor-fold>

    // -------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="GET METHODS AND RELATED">
    /**
     * Updates a calendar button icon
     *
     * @param object the object
     * @param button the button to update
     */
    public static void updateCalendarButtonIcon(AgendaObj object,
            ImageButton button) {
        // Favorites get P whether or not they are in the calendar. R marks calendar-only objects
        // and Q the rest.
        if (object.isReminderActive()) {
            if (object.hasFavorites()) {
                button.setImageDrawable(Theme.DrawableBuilder.forResource(
                        R.drawable.P).build());
            } else {
                button.setImageDrawable(Theme.DrawableBuilder.forResource(
                        R.drawable.R).build());
            }
        } else {
            if (object.hasFavorites()) {
                button.setImageDrawable(Theme.DrawableBuilder.forResource(
                        R.drawable.P).build());
            } else {
                button.setImageDrawable(Theme.DrawableBuilder.forResource(
                        R.drawable.Q).build());
            }
        }
    }

    /**
     * All available calendars
     *
     * @return the calendars URI
     */
    public static Uri getCalendarsUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    public static String getCalendarName(Context context, AgendaObj obj) {
        return getCalendarNameById(context, obj.getCalendarId());
    }

    /**
     * Gets the calendar name by id
     *
     * @param context the context
     * @param calendarId the calendar id
     * @return the name or null if not found
     */
    public static String getCalendarNameById(Context context, int calendarId) {
        String name = null;
        // Try-with-resources closes the cursor and skips the close when the query returns null.
        try (Cursor cursor
                = context.getContentResolver().query(
                        AgendaUtil.getCalendarsUri(),
                        new String[]{
                            AgendaUtil.getDisplayNameColumn()},
                        AgendaUtil.getIdColumn()
                        + " = ?", new String[]{Integer.toString(calendarId)}, null)) {
            // Only the first match is read. With none, the method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        return name;
    }

    /**
     * Get the display name of the calendar column
     *
     * @return the display name of the calendar column
     */
    public static String getDisplayNameColumn() {
        return CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
    }

    /**
     * Get the ID column name
     *
     * @return id column name
     */
    public static String getIdColumn() {
        return CalendarContract.Calendars._ID;
    }

    /**
     * Get the events URI
     *
     * @return get the events URI
     */
    @SuppressLint("NewApi")
    public static Uri getEventsUri() {
        return CalendarContract.Events.CONTENT_URI;
    }// </editor-fold>

    // -------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="MODIFY METHODS">
    /**
     * Removes the calendar events of all favorite agenda objects
     */
    public static void removeAllEventsFromCalendar(final Context context,
            final OnEventsRemovedFromCalendarListener listener) {
        removeEventsFromCalendar(context, listener, getFavoriteAgendaObjs());
    }

    /**
     * Remove all the specified objects from the calendar
     *
     * @param listener the listener that is executed when all objects have been
     * removed
     * @param objs the objects to remove from the calendar
     */
    public static void removeEventsFromCalendar(final Context context,
            final OnEventsRemovedFromCalendarListener listener, final List<AgendaObj> objs) {
        // Show the progress dialog on the main thread
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This part runs on the main thread because the dialog is created and shown here.
                // The deletes are handed to a worker below.
                final int progressCut = CONFIG.getAddCalenderNbEventsShowProgress();
                final ProgressDialog progressDialog;
                // Batches smaller than the configured cut run without a dialog.
                if (objs.size() >= progressCut) {
                    progressDialog = new AgendaProgressDialog(context, objs.size());
                } else {
                    progressDialog = null;
                }
                if (progressDialog != null) {
                    progressDialog.setTitle(objs.get(0).getTitle());
                    progressDialog.setMax(objs.size());
                    progressDialog.show();
                }

                // Deletes run off the main thread. Each progress step and the final callback are
                // posted back to it.
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentResolver resolver = context.getContentResolver();
                        Uri eventsUri = getEventsUri();

                        int removed = 0;
                        for (AgendaObj obj : objs) {
                            // A row counts as removed only when exactly one was deleted. A failed
                            // delete keeps the object's calendar link.
                            final int status = resolver.delete(eventsUri, "_id = ?",
                                    new String[]{Long.toString(obj.getCalendarEventId())});
                            boolean deleted = status == 1;
                            if (deleted) {
                                // Clears both the calendar id and the event id held by the object.
                                obj.setCalendarLink(0, 0);
                                removed++;
                            }

                            // Progress advances for every object, deleted or not, so the bar can
                            // reach its max.
                            incrementProgress(progressDialog);
                        }

                        // Notify only if every object was removed
                        final boolean notifyListener = removed == objs.size();
                        // The dialog is dismissed whether or not the listener is notified. An
                        // empty list counts as all removed, since 0 equals 0.
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (notifyListener && listener != null) {
                                    listener.onEventsRemoved();
                                }

                                // Remove the progress dialog
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Increment the progress
     *
     * @param progressDialog the show and increment
     */
    private static void incrementProgress(final ProgressDialog progressDialog) {
        // Posts to the main thread because this is called from worker loops. A null dialog is
        // accepted, so callers without progress can call this unconditionally.
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }
        });
    }

    /**
     * Lets the user pick a calendar and adds all active favorite events and
     * meetings to it
     *
     * @param context the context
     * @param listener the listener
     */
    public static void addAllAgendaObjsToCalendar(final Context context,
            final OnAgendaObjsAddedToCalendarListener listener) {
        addAgendaObjsToCalendar(context, listener, getAllAgendaObjs());
    }

    /**
     * Adds the objects to the calendar
     *
     * @param context the context
     * @param listener the listener
     * @param objectsToAdd the objects to add
     */
    public static void addAgendaObjsToCalendar(final Context context,
            final OnAgendaObjsAddedToCalendarListener listener,
            final List<AgendaObj> objectsToAdd) {
        String[] calendar_projection = new String[]{
            AgendaUtil.getIdColumn(),
            AgendaUtil.getDisplayNameColumn()
        };

        Cursor calendarCursor = context.getContentResolver().query(
                AgendaUtil.getCalendarsUri(),
                calendar_projection,
                null,
                null,
                null);
        if (calendarCursor != null && calendarCursor.moveToFirst()) {

            final String[] calNames = new String[calendarCursor.getCount()];
            final int[] calIds = new int[calendarCursor.getCount()];
            // Row i fills index i in both arrays, so the position the user taps maps straight to
            // calIds. Column 0 is the id and column 1 the name, as in the projection.
            for (int i = 0; i < calNames.length; i++) {
                calIds[i] = calendarCursor.getInt(0);
                calNames[i] = calendarCursor.getString(1);
                calendarCursor.moveToNext();

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.M8);
            // -1 leaves no calendar preselected, so nothing happens until the user taps one.
            builder.setSingleChoiceItems(
                    calNames, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            final int selectedCalId = calIds[item];
                            // The pick is stored as the default only for bulk adds. Adding a
                            // single object leaves the saved default alone.
                            if (objectsToAdd.size() > 1) {
                                // remember the selection
                                setDefaultCalendarId(selectedCalId);
                            }
                            insertCalendarEvents(
                                    context, selectedCalId, listener, objectsToAdd);
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            // With no calendars, nothing is inserted and the listener is never called.
            Log.debug("AgendaUtil",
                    "No calendars in system, this should not happen under"
                    + " normal operation, be sure to install Google Play and "
                    + "open your Calendar app");
        }
        // Closing here is fine while the dialog is still open, because the ids and names the click
        // listener reads were already copied into the arrays.
        if (calendarCursor != null) {
            calendarCursor.close();
        }
    }

    /**
     * Inserts calendar events into the calendar
     *
     * @param context the context
     * @param calId the calendar id
     * @param listener the listener
     * @param agendaObjs the objects to insert
     */
    public static void insertCalendarEvents(final Context context,
            final int calId,
            final OnAgendaObjsAddedToCalendarListener listener,
            final List<AgendaObj> agendaObjs) {
        // Inserts go through the application context's resolver, so the passed context only hosts
        // the progress dialog.
        final ContentResolver cr = Controller.getAppContext().getContentResolver();

        final int progressCut = CONFIG.getAddCalenderNbEventsShowProgress();
        final ProgressDialog progressDialog;
        // The dialog needs an Activity window, so other contexts run without progress. Lists below
        // the configured cut skip it too.
        if (agendaObjs.size() >= progressCut
                && context instanceof Activity) {
            progressDialog = new AgendaProgressDialog(context, agendaObjs.size());
        } else {
            progressDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.setTitle(R.string.H0);
            progressDialog.setMax(agendaObjs.size());
            progressDialog.show();
        }

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (AgendaObj obj : agendaObjs) {

                    // Objects not flagged for the calendar are skipped but still advance the
                    // progress.
                    if (obj.isPast()) {
                        // Increment progress anyway
                        incrementProgress(progressDialog);
                        continue;
                    }

                    // Objects that already have a calendar event are not inserted again.
                    if (!obj.isReminderActive()) {

                        ContentValues cv = new ContentValues();
                        cv.put("calendar_id", calId);

                        String title = obj.getTitle();
                        cv.put("title", title);
                        String description = obj.getDescription();
                        if (TextUtils.isEmpty(description)) {
                            description = "";
                        }
                        // An empty or null description still yields the prefix followed by two
                        // line breaks. The HTML is reduced to plain text before it is stored.
                        String msg = INFO.getCalendarDescriptionPrefix() + "\n\n" + description;
                        cv.put("description", Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY).toString());

                        Date start = obj.getStart();
                        // The timezone is written only together with dtstart.
                        if (start != null) {
                            cv.put("dtstart", start.getTime());
                            TimeZone tz = DateUtil.getConfiguredTimeZone();
                            cv.put("eventTimezone", tz.getID());
                        }
                        // 3600000 ms is one hour: a start of 10:00 with no end gets dtend 11:00.
                        Date end = obj.getEndDate();
                        if (end != null) {
                            cv.put("dtend", end.getTime());
                        } else if (start != null) {
                            // If end date is not set, set it to one hour after start
                            // time.
                            cv.put("dtend", start.getTime() + 3600000);

                        } else {
                            // With neither time set, the insert is still attempted. If it returns
                            // no URI, the object stays unlinked.
                            Log.debug("AgendaUtil",
                                    "The agendaObj " + title + " has no time start nor time stop");
                        }
                        String location = obj.getLocation();
                        if (!TextUtils.isEmpty(location)) {
                            cv.put("eventLocation", location);
                        }
                        Uri eventUri = cr.insert(getEventsUri(), cv);

                        if (eventUri != null) {
                            // The new event id is the last path segment of the returned URI. Only
                            // a positive id is stored on the object.
                            long eventId = Long.parseLong(eventUri.getLastPathSegment());
                            if (eventId > 0) {
                                obj.setCalendarLink(calId, eventId);
                            }
                        }

                        // Call progress
                        incrementProgress(progressDialog);

                    }
                }

                // Call default listener
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener runs even when some inserts failed, unlike the removal
                        // path, which needs every delete to succeed.
                        if (listener != null) {
                            listener.onAgendaObjsAdded();
                        }

                        // Remove the progress dialog
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets the agenda objects of all active favorite events and all meetings
     *
     * @return the agenda objects
     */
    public static List<AgendaObj> getAllAgendaObjs() {
        // Unlike getFavoriteAgendaObjs, this takes every meeting, linked to a calendar or not,
        // plus only active favorite events.
        List<AgendaObj> agendas = new ArrayList<AgendaObj>();
        for (Event event : EventFavorites.getActiveEvents()) {
            agendas.add(new Event.EventAgenda(event));
        }

        // Also add meetings
        agendas.addAll(getAllMeetingAgendaObjs());
        return agendas;
    }

    /**
     * Sets the reminders of all agenda objects, or marks them as favorites
     * when no reminder is given, and stores the reminder as the default.
     *
     * @param context the context
     * @param reminderMinutes the number of minutes to use for the reminder
     * @param listener Called when the task is complete
     */
    public static void setRemindersForAgendaObjs(final Context context,
            final int reminderMinutes,
            final OnRemindersSetListener listener) {
        // The dialog is shown regardless of list size, so context must be able to host a window.
        final List<AgendaObj> allObjs = getAllAgendaObjs();
        final ProgressDialog progressDialog = new AgendaProgressDialog(context, allObjs.size());
        progressDialog.setTitle(R.string.H0);
        progressDialog.show();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (AgendaObj obj : allObjs) {
                    // A positive value sets the reminder. Zero or a negative value only marks the
                    // object as favorite.
                    if (reminderMinutes > 0) {
                        obj.scheduleReminder(reminderMinutes);
                    } else {
                        obj.setFavorite(true);
                    }
                    incrementProgress(progressDialog);
                }
                // Stored as the default even when not positive, so -1 later reads back as not set.
                setDefaultReminder(reminderMinutes);

                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the listener runs.
                        progressDialog.dismiss();
                        if (listener != null) {
                            listener.onRemindersSet();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called when reminders are set en masse
     */
    public static interface OnRemindersSetListener {

        /**
         * Called when the reminders have been set for all items in the list,
         * this method is called once
         */
        void onRemindersSet();
    }

    /**
     * Called when events are removed from the calendar en masse
     */
    public static interface OnEventsRemovedFromCalendarListener {

        /**
         * Called when all events have been removed
         */
        void onEventsRemoved();
    }

    /**
     * Called when events are added to the calendar en masse
     */
    public static interface OnAgendaObjsAddedToCalendarListener {

        /**
         * Called when the events have been added
         */
        void onAgendaObjsAdded();
    }// </editor-fold>

    // -------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="UTILITIES">
    /**
     * Check if an event exists
     *
     * @param eventId the calendar event id
     * @return true if the event exists
     */
    public static boolean eventExists(final long eventId) {
        ContentResolver cr = Controller.getAppContext().getContentResolver();
        Uri eventsUri = getEventsUri();
        Cursor cursor = cr.query(eventsUri, new String[]{"_id"}, "_id = ?",
                new String[]{Long.toString(eventId)}, null);
        boolean exists = false;
        if (cursor != null) {
            // Existence means at least one matching row. A null cursor counts as not found.
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

    /**
     * Opens a calendar event in the calendar app
     *
     * @param context the context
     * @param eventId the calendar's event ID for AgendaObj
     * .getCalendarEventId()
     * @param startDate the object's start date AgendaObj.getStart()
     * @param endDate the object's end date, AgendaObj.getEndDate()
     */
    public static void addEventToCalendar(final Context context,
            final long eventId, final Date startDate, final Date endDate) {
        Uri uri = getEventsUri();
        // ACTION_VIEW on the event's own URI opens that existing event.
        uri = ContentUris.withAppendedId(uri, eventId);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        // startDate must not be null. The end falls back to one hour after the start, as in
        // insertCalendarEvents.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate
                .getTime());
        if (endDate != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate
                    .getTime());
        } else {
            // This is one hour after the start time
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDate
                    .getTime() + 3600000);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the calendar event of an AgendaObj in the calendar app
     *
     * @param context the context
     * @param agendaObj the object to show
     */
    public static void addAgendaObjToCalendar(final Context context,
            final AgendaObj agendaObj) {
        long eventId = agendaObj.getCalendarEventId();
        Date startDate = agendaObj.getStart();
        Date endDate = agendaObj.getEndDate();

        addEventToCalendar(context, eventId, startDate, endDate);
    }

    /**
     * Refreshes the calendar event times and resets the reminders of the
     * active favorites
     *
     * @param context The application context
     */
    public static void refreshRemindersAndCalendarItems(final Context context) {
        Cursor cursor = null;
        try {
            // Obtain the calendar URI
            final ContentResolver cr = context.getContentResolver();
            final Uri eventsUri = getEventsUri();
            // Get a cursor from the favorites set
            cursor
                    = UserDataBase.getUserDatabase()
                    .query("EventFavorites",
                            new String[]{
                                "serial",
                                "calendar_event_id",
                                "reminder"
                            },
                            "pid = ? AND active = 1 AND (calendar_event_id != 0 OR reminder != 0 )",
                            new String[]{Model.getAppSubtitle()}, null, null,
                            null);
            // Rows are active favorites of the current app subtitle that have a calendar event, a
            // reminder, or both.
            while (cursor.moveToNext()) {
                int serial = cursor.getInt(0);
                long calendarEventId = cursor.getLong(1);
                int reminder = cursor.getInt(2);
                Event event = new Event(serial);
                if (calendarEventId != 0) {
                    Cursor eventCursor = null;
                    try {
                        eventCursor = cr.query(eventsUri, new String[]{
                            "dtstart",
                            "dtend"
                        }, "_id = ?", new String[]{Long.toString(calendarEventId)}, null);
                        if (eventCursor != null && eventCursor.moveToNext()) {
                            long startTimeDatabase = eventCursor.getLong(0);
                            long endTimeDatabase = eventCursor.getLong(1);
                            Date startDate = event.getStartDate();
                            Date endDate = event.getEndDate();
                            // Check if the start/end times have changed
                            long startTimeXml = 0;
                            if (startDate != null) {
                                startTimeXml = startDate.getTime();
                            }
                            // Without an end, the expected end is one hour after the start. A
                            // missing start counts as 0, which gives an expected end of 3600000.
                            long endTimeXml = 0;
                            if (endDate == null) {
                                // If end date is not set, set it to one hour
                                // after the start time.
                                endTimeXml = startTimeXml + 3600000;
                            } else {
                                endTimeXml = endDate.getTime();
                            }
                            // Both times are rewritten when either one differs, so the calendar
                            // event follows the event data.
                            if (startTimeXml != startTimeDatabase
                                    || endTimeXml != endTimeDatabase) {
                                ContentValues cv = new ContentValues();

                                cv.put("dtstart", startTimeXml);
                                cv.put("dtend", endTimeXml);

                                cr.update(eventsUri,
                                        cv, "_id = ?",
                                        new String[]{Long
                                            .toString(calendarEventId)});
                            }
                        }
                    } catch (Exception ex) {
                        // A failure for one calendar event is logged and the loop goes on, so that
                        // row's reminder is still refreshed below.
                        Log.debugWithThrowable("AgendaUtil",
                                "refreshRemindersAndCalendarItems: update " + calendarEventId,
                                ex);
                    } finally {
                        if (eventCursor != null) {
                            try {
                                eventCursor.close();
                            } catch (Exception ex) {
                                Log.debugWithThrowable("AgendaUtil",
                                        "refreshRemindersAndCalendarItems: close calendar cursor",
                                        ex);
                            }
                        }
                    }
                }
                // Reminders are cancelled before being scheduled again with the stored minutes.
                if (reminder != 0) {
                    EventFavorites.cancelReminders(event, false);
                    EventFavorites.scheduleReminder(event, reminder);
                }
            }
        } catch (Exception ex) {
            // Errors are logged and not rethrown, so callers never get an exception from this
            // method.
            Log.debugWithThrowable("AgendaUtil", "refreshRemindersAndCalendarItems", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.debugWithThrowable("AgendaUtil",
                            "refreshRemindersAndCalendarItems: close cursor", ex);
                }
            }
        }
    }

    /**
     * Schedules an alarm to show a notification
     *
     * @param serial the notification id
     * @param title the notification title
     * @param desc the notification text
     * @param timestamp when the alarm goes off
     */
    public static void scheduleAlarm(long serial, String title, String desc, long timestamp) {
        Context context = Controller.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The serial is narrowed to int for the alarm request code, so only its low 32 bits count:
        // 4294967301 acts like 5.
        PendingIntent intent = Notifications.createBroadcastIntent((int) serial, title, desc, AlarmReceiver.class);
        // RTC_WAKEUP takes a wall-clock time in epoch milliseconds and wakes the device when it
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, intent);
    }

    /**
     * Progress dialog
     */
    private static class AgendaProgressDialog extends ProgressDialog {

        /**
         * Constructor
         *
         * @param context the context
         * @param max the max value
         */
        public AgendaProgressDialog(Context context, int max) {
            super(context);
            // Not cancelable, so the user cannot dismiss it while the worker is still posting
            // progress.
            setCancelable(false);
            // Horizontal style is what shows the count against setMax.
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setMax(max);
        }

        @Override
        public boolean onSearchRequested() {
            // Returning false keeps the search key from opening search over the dialog.
            return false;
        }
    }// </editor-fold>

}
