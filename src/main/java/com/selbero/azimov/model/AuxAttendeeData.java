/*
 * Holds one auxiliary attendee record tied to a parent by serialRef and writes it to the
 * aux_attendee_data table of the UserData database. The JSON constructor sets key, then parseJson
 * walks the object and applyField copies the recognised, non-null, non-empty entries into fields.
 * save() turns every field into ContentValues and inserts them with replace-on-conflict.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.Log;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class AuxAttendeeData {

    private String key;
    private String value;
    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String grouping;
    private int sortOrder;

    /**
     * Written to the table_name column on every save; nothing in this class changes it.
     */
    private String tableName = "a";
    private String serialRef;

    /**
     * Nothing in this class sets it, so buildContentValues leaves the serial column out of the
     * insert unless a non-empty value is present.
     */
    private String serial;

    public AuxAttendeeData(String serialRef) {
        this.serialRef = serialRef;
    }

    private ContentValues buildContentValues() {
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(getSerial())) {
            values.put("serial", getSerial());
        }
        values.put("table_name", getTableName());
        values.put("serial_ref", getSerialRef());
        values.put("key", getKey());
        values.put("title", getTitle());
        values.put("subtitle", getSubtitle());
        values.put("picture_url", getPictureUrl());
        values.put("link", getLink());
        values.put("value", getValue());
        values.put("grouping", getGrouping());
        values.put("sort_order", getSortOrder());
        return values;
    }

    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    public String getGrouping() {
        return grouping;
    }

    public String getSerial() {
        return serial;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSerialRef() {
        return serialRef;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
    /**
     * A serialRef of "-1" is rejected with a debug log and nothing is written. Any other value is
     * inserted, and CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
     * failing.
     */
    public void save() {
        if (!serialRef.equals("-1")) {
            getDatabase().insertWithOnConflict("aux_attendee_data", null, buildContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            Log.debug("AuxAttendeeData", "Invalid serial for auxiliary attendee data");
        }
    }

    public AuxAttendeeData(String serialRef, String key, JSONObject aux) {
        this(serialRef);
        this.key = key;
        parseJson(aux);
    }

    private void parseJson(JSONObject aux) {
        Iterator<String> it = aux.keys();

        while (it.hasNext()) {
            String k = it.next();
            // optString gives text for any JSON type, so {"sort_order": 3} arrives as "3". A JSON
            // null would also come back as text, which is why isNull is checked before applyField.
            String v = aux.optString(k);
            if (!aux.isNull(k) && !TextUtils.isEmpty(v)) {
                applyField(k, v);
            }
        }
    }

    /**
     * Keys outside the switch, such as "key" or "serial", are ignored, so those fields keep
     * whatever the constructor set.
     */
    private void applyField(String k, String v) {
        switch (k) {
            case "title":
                title = v; break;
            case "subtitle":
                subtitle = v; break;
            case "picture_url":
                pictureUrl = v; break;
            case "sort_order":
                try {
                    sortOrder = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    Log.verboseWithThrowable("AuxAttendeeData", "invalid sort order", e);
                    sortOrder = 0;
                }
                break;
            case "value":
                value = v; break;
            case "link":
                link = v; break;
            case "grouping":
                grouping = v; break;
        }
    }
}
