/*
 * Maps between generic data objects and their concrete model types, and picks random serials from
 * the database. The instanceof checks feed toVenue, which returns a venue itself, or builds a
 * Venue from an event's venue id or from an index's positive venue ref. createObject turns a type
 * code and serial into a new model instance, and shortTypeCode turns a code into a short form.
 * randomSerial picks the query by type: events use the events query builder, attendees use the
 * attendee database with optional permission filtering, and other types use the table named after
 * the enum. Each query returns the string "-1" when it finds no row.
 */
package com.selbero.azimov.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;

import net.sqlcipher.database.SQLiteDatabase;

public class DataObjectUtil {

  public static boolean isVenue(DataObject obj) {
      return obj instanceof Venue;
  }

  public static boolean isEvent(DataObject obj) {
      return obj instanceof Event;
  }

  public static boolean isAttendee(DataObject obj) {
      return obj instanceof Attendee;
  }

  public static boolean isIndex(DataObject obj) {
      return obj instanceof Index;
  }

  public static boolean isMeeting(DataObject obj) {
      return obj instanceof Meeting;
  }

  public static Venue toVenue(DataObject object) {
    Venue venue = null;
    if (isVenue(object)) {
        venue = (Venue) object;
    }
    else if (isEvent(object)) {
        // An event yields a Venue from its venue id with no range check, so toVenue returns
        // non-null for every Event.
        long venueId = ((Event) object).getVenueId();
        venue = new Venue(venueId);
    }
    else if (isIndex(object)) {
        Index index = (Index) object;
        long venueId = index.getVenueRef();
        // An index whose venue ref is zero or negative has no venue, so null is returned.
        if(venueId > 0) {
            venue = new Venue(venueId);
        }
    }
    return venue;
  }

  public static DataObject createObject(String typeCode, long serial) {
    DataObject result = null;
    // Unknown codes match no case and return null. A null typeCode throws NullPointerException
    // from the string switch.
    switch(typeCode) {
        case "index":
        case "event_type":
            result = new Index(serial);
            break;
        case "event":
            result = new Event(serial);
            break;
        case "venue":
            result = new Venue(serial);
            break;
        case "attendee":
            result = new Attendee(serial);
            break;
        case "meeting":
            result = new Meeting(serial);
            break;
        case "advertising_banners":
            // The long serial is narrowed to int, so values outside the int range wrap.
            result = new AdOld((int) serial);
            break;
    }
    return result;
  }

    /**
     * Get a random serial from the given table for any type not handled individually
     *
     * @param type the object type to query
     * @return a random serial if available else -1
     */
    private static String randomSerialFromTable(DataObjectType type) {
        String randomSerial = "-1";
        // The table name is the enum constant's name, so each type handled here needs a table
        // spelled exactly like its constant.
        Cursor c = Database.getSqliteDb().rawQuery("SELECT serial FROM "+type.name()+" ORDER BY RANDOM() LIMIT 1");
        try {
            if (c != null && c.moveToNext()) {
                randomSerial = c.getString(0);
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return randomSerial;
    }

    /**
     * Get a random serial for an attendee taking into account
     * permissions
     *
     * @return a random serial if available else -1
     */
    private static String randomAttendeeSerial() {
        String randomSerial = "-1";
        SQLiteDatabase database = AttendeeDbUtil.getSqliteDatabase();
        if (database == null) {
            return randomSerial;
        }
        SqlQuery s = new SqlQuery();
        s.appendRaw("SELECT DISTINCT a.serial AS _id FROM attendee a ");
        // With permission tables, the left joins keep attendees that have no permission links.
        // DISTINCT collapses the duplicate rows produced when an attendee has several links.
        boolean use_permissions = Attendee.hasPermissionTables();
        if (use_permissions) {
            s.appendRaw(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        s.appendRaw(" WHERE a.active = 1");
        // Attendees with a null or empty first or last name are never picked.
        s.appendRaw(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
        if (use_permissions) {
            // Keeps rows whose permission is in the user's permission set, or rows with no
            // permission at all.
            s.appendRaw(" AND (p.permission IN ('" + TextUtils.join("','",
                    Sync.getUserPermissions()) + "') OR p.permission IS NULL)");
        }
        s.appendRaw(" ORDER BY RANDOM() LIMIT 1");
        // try-with-resources closes the cursor even if reading the row throws.
        try (Cursor c = database.rawQuery(s.getSql(), s.getArgs())) {
            if (c.moveToNext()) {
                randomSerial = c.getString(0);
            }
        }
        return randomSerial;
    }

    /**
     * Get a random serial for an event
     *
     * @return a random serial if available else -1
     */
    private static String randomEventSerial() {
        String randomSerial = "-1";
        EventsQueryBuilder b = new EventsQueryBuilder();
        // Only what's-on events are eligible. The LIMIT is passed inside the order-by text, so a
        // single random row comes back.
        b.setWhatsOnOnly(true);
        b.setOrderBy("RANDOM() LIMIT 1");
        SqlQuery eventsQuery = b.buildQuery();
        Cursor c = Database.getSqliteDb().rawQueryFromBuilder(eventsQuery);
        try {
            if (c != null && c.moveToNext()) {
                // The first column of the builder's query is returned as the serial.
                randomSerial = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return randomSerial;
    }

    /**
     * Get a random serial for any data object type
     *
     * @param type the object type to query
     * @return a random serial if available else -1
     */
    public static String randomSerial(DataObjectType type) {
        // EVENT and ATTENDEE have their own filtered queries, and every other type reads its table
        // directly.
        switch (type) {
            case EVENT:
                return randomEventSerial();
            case ATTENDEE:
                return randomAttendeeSerial();
            default:
                return randomSerialFromTable(type);
        }
    }

  public static String shortTypeCode(String typeCode) {
    // Matching is case-insensitive, but an unmatched code is returned with its original case. For
    // example, "Venue" gives "v" and "Schedule" gives "e", while "Meeting" stays "Meeting".
    switch(typeCode.toLowerCase()) {
      case "event_type":
      case "index":
        return "et";
      case "event":
      case "schedule":
          return "e";
      case "venue":
          return "v";
      case "attendee":
          return "a";
    }
    return typeCode;
  }

}
