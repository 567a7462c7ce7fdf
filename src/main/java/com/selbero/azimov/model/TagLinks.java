/*
 * Reads and writes attendees' tags and finds the attendees who hold a given tag. getTags prefers
 * the value in the user database's aux_attendee_data and falls back to the attendee database's
 * data_extensions. It then turns that value into selected tags through parse. saveTags writes the
 * user's selected names there as a JSON array under the current attendee id, so later getTags
 * calls for that serial read it first. A tags value may be a JSON array or a comma separated list,
 * and both parse and the serials query accept either form.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The tags of the attendees: their profile's "tags" field (the attendee database's data
 * extensions; for the user, the edited value kept in the user database's auxiliary attendee data
 * until the attendee database has it).
 */
public class TagLinks {

    private static final String KEY = "tags";

    /**
     * The tags of an attendee, selected.
     */
    public Collection<Tag> getTags(String attendeeSerial) {
        // A non-null user value, even an empty one, hides the attendee database's value. Only a
        // missing row, a null column or no user database falls back.
        String value = readUserValue(attendeeSerial);
        if (value == null) {
            value = readAttendeeValue(attendeeSerial);
        }
        Set<Tag> tags = new LinkedHashSet<>();
        for (String name : parse(value)) {
            TagImpl tag = new TagImpl(name);
            tag.setSelected(true);
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Keep the user's selected tags (until the profile update reaches the attendee database).
     */
    public void saveTags(Collection<Tag> tags) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        if (db == null) {
            return;
        }
        JSONArray names = new JSONArray();
        for (Tag tag : tags) {
            // Unselected tags are left out, so saving with none selected stores an empty array,
            // which getTags then reads as no tags.
            if (tag.isSelected()) {
                names.put(tag.getName());
            }
        }
        String serial = String.valueOf(AttendeeApi.getInstance().getAttendeeId());
        db.execSQL("INSERT OR REPLACE INTO aux_attendee_data (table_name, serial_ref, key, value) VALUES ('a', ?, ?, ?)",
                new Object[]{serial, KEY, names.toString()});
    }

    /**
     * A loader of the serials (column 0) of the attendees having the tag.
     */
    public SqlCursorLoader createSerialsLoader(Tag tag) {
        SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null || tag == null) {
            return SqlCursorLoader.createEmpty(Controller.getAppContext());
        }
        SqlQuery query = new SqlQuery();
        // The first pattern finds the name quoted inside a JSON array. The second wraps a comma
        // list in commas so only whole names match: for example "red, blue" becomes ",red,blue,",
        // which matches "%,blue,%" but not "%,blu,%".
        query.appendRaw("SELECT serial_ref FROM data_extensions WHERE key = ? AND (value LIKE ? OR ',' || REPLACE(TRIM(value), ', ', ',') || ',' LIKE ?)");
        query.addArg(KEY);
        query.addArg("%\"" + tag.getName() + "\"%");
        query.addArg("%," + tag.getName() + ",%");
        return new SqlCursorLoader(Controller.getAppContext(), query, db);
    }

    private static String readUserValue(String attendeeSerial) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT value FROM aux_attendee_data WHERE serial_ref = ? AND key = ?",
                new String[]{attendeeSerial, KEY})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String readAttendeeValue(String attendeeSerial) {
        SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT value FROM data_extensions WHERE serial_ref = ? AND key = ?",
                new String[]{attendeeSerial, KEY})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The names of a tags value: a JSON array of names or a comma separated list.
     */
    private static Set<String> parse(String value) {
        Set<String> names = new LinkedHashSet<>();
        if (TextUtils.isEmpty(value)) {
            return names;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String name = array.optString(i).trim();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        } catch (JSONException e) {
            // Any value that isn't a JSON array is read as a comma list: "red, blue,,red" gives
            // red and blue, with blanks and repeats dropped.
            for (String name : value.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }
}
