/*
 * Maps detail-screen section styles to an enum and reads the details_display table that configures
 * them. DisplayStyle parses a stored style string into an EStyle, falling back to DEFAULT.
 * findDataExtensionKey and queryDetailsDisplays query rows by type and style through the SqliteDB
 * from Database, and return null when no database is available.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDisplay {
  public static class DisplayStyle implements Serializable {

    //--- data-members
    protected EStyle style;

    /**
     * Matching upper-cases the value with Locale.US, so "venue_map" becomes VENUE_MAP. Null, empty
     * and unknown values such as "foo" all end as DEFAULT, and only the unknown case logs an
     * error.
     */
    public DisplayStyle(final String _styleValue) {
      if (!TextUtils.isEmpty(_styleValue)) {
        try {
          style = EStyle.valueOf(_styleValue.toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
          Log.error(DisplayStyle.class.getName(), "unknown style: " + _styleValue);
        }
      }
      if (style == null) {
        style = EStyle.DEFAULT;
      }
    }


    public EStyle getStyle() { return style; }
  }

  public enum EStyle implements IStyle {
    HEADER,
    HEADER_WIDE,
    HEADER_CENTERED_TITLE,
    HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
    IBGAME,
    ADD_FAVORITE,
    VENUE_MAP,
    VENUE,
    SCHEDULE,
    DESCRIPTION_SHOW_MORE,
    SUBINDEX_BY_GROUP,
    SUBINDEX_COMBINED,
    SUBVENUES,
    SUBEVENTS,
    PARTICIPANTS,
    PARENT_OBJS,
    RELATED,
    SPONSORS,
    CATEGORIES,
    NOTES,
    MULTILINE_TEXT,
    VIDEO,
    MUSIC,
    GOOGLE_PLAY,
    ACTION_WEB,
    ACTION_FACEBOOK,
    ACTION_TWITTER,
    ACTION_LINKEDIN,
    ACTION_EMAIL,
    ACTION_LAUNCH_EXTERNAL,
    ACTION_PHONE,
    ACTION_ADDRESS,
    ACTION_TICKETS,
    SHARE_EMAIL,
    SHARE_SMS,
    SHARE_LINKEDIN,
    SHARE,
    FEEDBACK,
    SHARE_MY_SCHEDULE,
    REGISTRATION,
    DOCUMENTS,
    ATTENDEE_CATEGORIES,
    ATTENDEE_MESSAGING,
    COUNTDOWN,
    SESSION_LIVE,
    SESSION_LIVE_STREAM,
    SESSION_LIVE_POLLS,
    DEEP_LINK,
    DEEP_LINK_FIX,
    OPEN_EXTERNAL_ANDROID,
    LINK_REPLACE,
    SINGLE_LINE,
    QUESTION,
    PROFILE,
    EMBEDDED_WEBSITE,
    DEFAULT,
    ADD_TAG,
    TAGS,
    ADD_REMINDER,
    FRIEND_COMMON_FAVORITES,
    FRIEND_SCHEDULE,
    SUBVENUES_MAP,
    CUSTOM;

    /**
     * Names come back in declaration order, in upper case as declared.
     */
    public static List<String> getAllStyles() {
      final EStyle[] vals = EStyle.values();
      final List<String> names = new ArrayList<>();
      for (EStyle val : vals) {
        names.add(val.toString());
      }
      return names;
    }


    /**
     * Enum constants are single shared instances, so a type set on CUSTOM is seen by every holder
     * of CUSTOM until the next setType.
     */
    private String customType;

    public String getType() {
      return customType;
    }

    /**
     * sets the custom type, only valid if enum is set to custom
     *
     * @param type custom style type name
     */
    public void setType(String type) {
      // Calls on any other constant are ignored, and their customType stays null.
      if (CUSTOM == this) {
        customType = type;
      }
    }
  }

  public interface IStyle {
  }

  /**
   * loads a matching details display and returns the data-extension key
   *
   * @param _type  The type to match.
   * @param _style The DetailsDisplay style.
   * @return the data-extension key, or null if none matches
   */
  public static String findDataExtensionKey(final String _type, final String _style) {

    String key = null;
    final SqlQuery qry = new SqlQuery("SELECT data_extension_key");
    qry.appendRaw(" FROM details_display");
    qry.appendRaw(" WHERE type=?");
    qry.addArg(_type);
    qry.appendRaw(" AND style=?");
    qry.addArg(_style);

    // getSqliteDb is called twice here, and each call creates a new wrapper. Only the first
    // matching row is read, and the cursor is closed before returning.
    Cursor cursor = Database.getSqliteDb() != null ? Database.getSqliteDb().rawQueryFromBuilder(qry) : null;

    if (cursor != null) {

      if (cursor.moveToFirst()) {
        key = cursor.getString(0);
      }

      cursor.close();
    }

    return key;
  }

  /**
   * Query details display from a backed object.
   *
   * @param obj
   * @param styles
   * @return A cursor with: sort_order, header_title, style, data_extension_key, options, access_restriction, serial, editable
   */
  public static Cursor queryDetailsDisplays(final DataObject obj, List<String> styles) {

    SqlQuery query = new SqlQuery();
    query.appendRaw("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd.options, dd.access_restriction, dd.serial, dd.editable ");
    query.appendRaw("FROM details_display AS dd");
    // Rows are kept when hidden is NULL, empty, or any value other than 1.
    query.appendRaw(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");
    if (obj != null) {
      query.appendRaw(" and  dd.type = ? ");
      query.addArg(obj.getDetailsDisplayType());
    }

    // default to all available styles
    if (styles == null) {
      // With null styles, every section name known to the detail screen's section provider factory
      // is used.
      styles = Product.getInstance().getScreenComponent(DetailScreenComponent.class).getSectionProviderFactory().getSectionNames();
    }

    // Builds a quoted, lower-cased list, so ["HEADER", "VENUE"] becomes ('header','venue'). An
    // empty list gives (''), so only rows with an empty style match.
    StringBuilder bdr = new StringBuilder();
    for (String s : styles) {
      if (bdr.length() != 0) {
        bdr.append("','");
      }
      bdr.append(s.toLowerCase(Locale.US));
    }

    query.appendRaw(" AND dd.style IN ('" + bdr + "')");
    query.appendRaw(" ORDER BY dd.sort_order");
    // The caller owns the returned cursor and must close it; null means there was no database.
    Cursor cursor = Database.getSqliteDb() != null ? Database.getSqliteDb().rawQueryFromBuilder(query) : null;

    return cursor;
  }


}
