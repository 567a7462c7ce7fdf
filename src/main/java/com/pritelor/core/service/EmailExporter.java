/*
 * Builds an HTML email listing the user's favorites and notes and passes it to Util.sendEmail.
 * exportFavorites walks the given tabs in order and writes a heading for each tab. Under the
 * heading come entries from a get…Favorites reader chosen by the tab style and SQL table, then
 * notes for note-style tabs, each rendered by formatEntry. Most readers query the user database
 * for the current profile's rows with active=1 and turn each serial into a model object,
 * optionally filtered by display type. Flags set while exporting event and index tabs make later
 * note tabs skip collapsible objects already listed, so tab order matters.
 */
package com.pritelor.core.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class EmailExporter {

    /**
     * Renders one object as an HTML fragment: a bold name, linked when the detail template
     * resolves to text for this object, then an Event's time display and the subtitle, each on its
     * own line. An object with no name renders as an empty string and adds nothing. Example: an
     * Event named Keynote, with no template, time 9:00 and subtitle Hall A, gives a line break,
     * bold Keynote with a colon, then 9:00 and Hall A on separate lines.
     */
    private static String formatEntry(Context con, DataObject obj) {
        String name = obj.name();
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String detailLinkTemplate = SEMANTICS.detailLinkTemplate();
        // The template is resolved against this object; if it resolves to empty text, the name is
        // printed without a link.
        if (!TextUtils.isEmpty(detailLinkTemplate)) {
            detailLinkTemplate = obj.parseTemplate(con, detailLinkTemplate, null, false);
        }

        boolean isTitleLink = !TextUtils.isEmpty(detailLinkTemplate);
        String text = "<br/><b>" +
                (isTitleLink ? "<a href=\"" + detailLinkTemplate + "\"> " + name + "</a>" : name) +
                ":</b><br/>";

        String timeDisplay = "";
        if (obj instanceof Event) {
            timeDisplay = ((Event) obj).getTimeDisplay();
        }

        if (!TextUtils.isEmpty(timeDisplay)) {
            text += timeDisplay + "<br/>";
        }

        String location = obj.getSubtitle();
        if (!TextUtils.isEmpty(location)) {
            text += location + "<br/>";
        }
        return text;
    }

    /**
     * An empty tab list sends no email at all. The subject is the favorites title followed by the
     * app name.
     */
    public static void exportFavorites(Context context, ArrayList<TabConfig.FavTab> tabs) {
        if (tabs.size() == 0) {
            return;
        }

        String title = context.getString(R.string.favoritesTitle);
        title += " " + context.getString(R.string.appName);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");

        boolean hasNote = false;
        for (TabConfig.FavTab tab : tabs) {
            if (tab.getStyle().equals("note")) {
                hasNote = true;
                break;
            }
        }

        boolean exportedEvents = false;
        boolean exportedIndexes = false;
        boolean idx = true;
        // Heading prefix: non-note tabs get the sections title, a note tab that is the only tab
        // gets none, and a note tab among other tabs gets the notes title.
        for (TabConfig.FavTab tab : tabs) {
            String type;
            if (!tab.getStyle().equals("note")) {
                type = SEMANTICS.exportEmailSectionsTitle();
            } else if (tabs.size() == 1) {
                type = "";
            } else {
                type = SEMANTICS.exportEmailSectionsNotesTitle();
            }

            String section = tab.getTabName();
            if (!TextUtils.isEmpty(type)) {
                section = type + " " + section;
            }

            // idx starts true, so only the first section has no separator; every later section is
            // preceded by two line breaks.
            if (!idx) {
                sb.append("<br/><br/>");
            } else {
                idx = false;
            }

            sb.append("<b>").append(section).append("</b><br/>----------------------------------------<br/>");

            // show the favorites first
            if (tab.getStyle().equals("fav") || tab.getStyle().equals("meeting")) {
                ArrayList<DataObject> owned;
                // Meeting-style tabs always read meetings. Otherwise the SQL table picks the
                // reader, and an unrecognised table falls back to events. Exporting events or
                // indexes sets a flag that later note tabs use to skip objects already listed.
                String tbl = tab.getSqlTable();
                if (tab.getStyle().equals("meeting")) {
                    owned = getMeetingFavorites(tab.getTypes());
                } else if (tbl.equalsIgnoreCase("event")) {
                    owned = getEventFavorites(tab.getTypes());
                    exportedEvents = true;
                } else if (tbl.equalsIgnoreCase("venue")) {
                    owned = getVenueFavorites(tab.getTypes());
                } else if (tbl.equalsIgnoreCase("event_type")) {
                    owned = getIndexFavorites(tab.getTypes());
                    exportedIndexes = true;
                } else if (tbl.equalsIgnoreCase("attendee")) {
                    owned = getAttendeeFavorites(tab.getTypes());
                } else {
                    owned = getEventFavorites(tab.getTypes());
                    exportedEvents = true;
                }

                for (DataObject obj : owned) {
                    sb.append(formatEntry(context, obj));
                }

                // add attendee favorites if this is index tab
                if (tbl.equalsIgnoreCase("event_type")) {
                    // Index tabs also list attendee favorites, filtered by the same tab types,
                    // after the index entries.
                    for (DataObject att : getAttendeeFavorites(tab.getTypes())) {
                        sb.append(formatEntry(context, att));
                    }
                }

            }

            // also, show the notes if note style
            if (tab.getStyle().equals("note")) {
                // Each note is turned back into a model object from its stored type and serial
                // before it is rendered.
                for (NoteFavorites.Note note : getNotes(context)) {
                    DataObject obj = DataObjectUtil.createObject(note.type, note.serial);
                    // skip objects already listed among the exported favorites
                    if (obj instanceof Event) {
                        // Collapsible events are skipped only if an event tab was exported before
                        // this note tab; a note tab placed first in the list keeps them all.
                        if (exportedEvents && obj.isCollapsible()) {
                            continue;
                        }
                    } else if (obj instanceof Index) {
                        if (exportedIndexes && obj.isCollapsible()) {
                            continue;
                        }
                    } else if (obj instanceof Attendee) {
                        // Attendees follow the index flag, because index tabs are the ones that
                        // add attendee favorites.
                        if (exportedIndexes && obj.isCollapsible()) {
                            continue;
                        }
                    }

                    sb.append(formatEntry(context, obj));

                    if (TextUtils.isEmpty(title)) {
                        String emailTemplate = SEMANTICS.detailShareNoteEmailSubject();
                        if (!TextUtils.isEmpty(emailTemplate)) {
                            title = obj.parseTemplate(context, emailTemplate, null, false);
                        }
                    }
                }
            }
        }

        sb.append("</body></html>");

        String emailString = sb.toString();
        // The assembled HTML document is sent as the email body, with the subject built above.
        Util.sendEmail(context, null, title,
                emailString, null, null);
    }

    /**
     * Reads every row of the notes cursor into Note objects (type, serial, rating and note text)
     * in cursor order, then closes the cursor. A missing column makes getColumnIndexOrThrow throw.
     */
    public static ArrayList<NoteFavorites.Note> getNotes(Context context) {
        Cursor cursor = NoteFavorites.getNotesCursor(context, false, false);

        ArrayList<NoteFavorites.Note> notes = new ArrayList<NoteFavorites.Note>();
        while (cursor.moveToNext()) {
            NoteFavorites.Note n = new NoteFavorites.Note();
            n.type = cursor.getString(cursor
                    .getColumnIndexOrThrow("type"));
            n.serial = cursor.getInt(cursor
                    .getColumnIndexOrThrow("serial"));
            n.rating = cursor.getFloat(cursor
                    .getColumnIndexOrThrow("rating"));
            n.note = cursor.getString(cursor
                    .getColumnIndexOrThrow("note"));
            notes.add(n);
        }
        cursor.close();
        return notes;

    }

    /**
     * Returns the current profile's active attendee favorites. A null or empty type list means no
     * filtering. Otherwise an attendee is kept only if its detail display type is in the set; for
     * example, the single type speaker keeps only attendees whose display type is speaker.
     */
    public static ArrayList<DataObject> getAttendeeFavorites(String[] specificTypes) {
        ArrayList<DataObject> favs = new ArrayList<DataObject>();

        // types to consider
        HashSet<String> filterTypes = new HashSet<String>();
        if (specificTypes != null && specificTypes.length > 0) {
            // The loop runs backwards over the array, but it only fills a set, so the order has no
            // effect.
            for (int i = specificTypes.length; i > 0; i--) {
                filterTypes.add(specificTypes[i - 1]);
            }
        }

        // Only rows with the current profile id and active=1 are read. With no current user the id
        // is an empty string, so only rows stored under an empty pid match.
        Cursor cursor = UserDataBase.getUserDatabase().query(
                "AttendeeFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{getProfileId()}, null, null, null);

        try {

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor
                        .getColumnIndexOrThrow("serial"));
                Attendee idx = new Attendee(serial);
                if (filterTypes.size() > 0) {
                    if (!filterTypes.contains(idx.getDetailsDisplayType())) {
                        continue;
                    }
                }
                favs.add(idx);
            }

        } finally {
            // The cursor is closed in finally, so an exception while building objects still
            // releases it.
            if (cursor != null) cursor.close();
        }
        return favs;

    }

    /**
     * Gets the current user through the app component and returns its id as text, or an empty
     * string when there is no user, so the query argument is never null.
     */
    private static String getProfileId() {
        com.pritelor.core.user.User user =
                Product.getInstance().getAppComponent(com.pritelor.core.user.UserManager.class).getCurrentUser();
        String profileId = user == null ? null : String.valueOf(user.getId());
        if (TextUtils.isEmpty(profileId)) {
            profileId = "";
        }
        return profileId;
    }

    /**
     * Same pattern as the attendee reader, over EventFavorites, building Event objects filtered by
     * display type.
     */
    public static ArrayList<DataObject> getEventFavorites(String[] specificTypes) {
        ArrayList<DataObject> favs = new ArrayList<DataObject>();
        // types to consider
        HashSet<String> filterTypes = new HashSet<String>();
        if (specificTypes != null && specificTypes.length > 0) {
            for (int len = specificTypes.length, i = len; i > 0; i--) {
                filterTypes.add(specificTypes[i - 1]);
            }
        }

        Cursor cursor = UserDataBase.getUserDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{getProfileId()}, null, null, null);
        try {

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor
                        .getColumnIndexOrThrow("serial"));
                Event obj = new Event(serial);
                if (filterTypes.size() > 0) {
                    if (!filterTypes.contains(obj.getDetailsDisplayType())) {
                        continue;
                    }
                }
                favs.add(obj);
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return favs;
    }

    /**
     * Same pattern over IndexFavorites, building Index objects filtered by display type.
     */
    public static ArrayList<DataObject> getIndexFavorites(String[] specificTypes) {
        ArrayList<DataObject> favs = new ArrayList<DataObject>();

        // types to consider
        HashSet<String> filterTypes = new HashSet<String>();
        if (specificTypes != null && specificTypes.length > 0) {
            for (int i = specificTypes.length; i > 0; i--) {
                filterTypes.add(specificTypes[i - 1]);
            }
        }

        Cursor cursor = UserDataBase.getUserDatabase().query(
                "IndexFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{getProfileId()}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor
                        .getColumnIndexOrThrow("serial"));

                Index idx = new Index(serial);
                if (filterTypes.size() > 0) {
                    if (!filterTypes.contains(idx.getDetailsDisplayType())) {
                        continue;
                    }
                }
                favs.add(idx);
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return favs;
    }

    /**
     * Unlike the other readers, this one reads the _id of every row in the Meeting table of the
     * UserData database, with no profile or active condition. It then applies the same
     * display-type filter.
     */
    public static ArrayList<DataObject> getMeetingFavorites(String[] specificTypes) {
        ArrayList<DataObject> favs = new ArrayList<DataObject>();

        // types to consider
        HashSet<String> filterTypes = new HashSet<String>();
        if (specificTypes != null && specificTypes.length > 0) {
            for (int i = specificTypes.length; i > 0; i--) {
                filterTypes.add(specificTypes[i - 1]);
            }
        }

        Cursor cursor = UserData.getInstance().getDatabase().query(Meeting.tableName,
                new String[]{Meeting.Column._id.toString()},
                null,
                null, null,
                null, null);
        try {
            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor
                        .getColumnIndexOrThrow(Meeting.Column._id.toString()));

                Meeting obj = new Meeting(serial);
                if (filterTypes.size() > 0) {
                    if (!filterTypes.contains(obj.getDetailsDisplayType())) {
                        continue;
                    }
                }
                favs.add(obj);
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return favs;
    }

    /**
     * Same pattern over VenueFavorites, building Venue objects filtered by display type.
     */
    public static ArrayList<DataObject> getVenueFavorites(String[] specificTypes) {
        ArrayList<DataObject> favs = new ArrayList<DataObject>();
        // types to consider
        HashSet<String> filterTypes = new HashSet<String>();
        if (specificTypes != null && specificTypes.length > 0) {
            for (int i = specificTypes.length; i > 0; i--) {
                filterTypes.add(specificTypes[i - 1]);
            }
        }

        Cursor cursor = UserDataBase.getUserDatabase().query(
                "VenueFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{getProfileId()}, null, null, null);
        try {

            while (cursor.moveToNext()) {
                int serial = cursor.getInt(cursor
                        .getColumnIndexOrThrow("serial"));

                Venue obj = new Venue(serial);
                if (filterTypes.size() > 0) {
                    if (!filterTypes.contains(obj.getDetailsDisplayType())) {
                        continue;
                    }
                }
                favs.add(obj);
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return favs;
    }
}
