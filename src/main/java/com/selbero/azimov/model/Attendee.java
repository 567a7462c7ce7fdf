/*
 * Reads attendee records from the attendee database, which may be absent, so each query entry
 * point checks AttendeeDbUtil.getSqliteDatabase() first and falls back to an empty loader, null,
 * -1 or false. The static search and list methods build raw SQL and join the permission tables
 * only when hasPermissionTables finds both of them. With those joins, an attendee is kept only if
 * it has no linked permission or has one in Sync.getUserPermissions(). An Attendee instance loads
 * its names and picture URL lazily through PROFILE_QUERY. For the signed-in attendee it swaps in
 * the current profile's pictures and fills empty data extensions from the aux user-data database
 * or from Sync user data.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DataObject keyed by attendee serial; its type code a also selects the matching details_display
 * rows and aux_attendee_data rows.
 */
public class Attendee extends DataObject {

    ///////////////////////////////////////////////////////////////////////////
    //
    // static variables
    //
    ///////////////////////////////////////////////////////////////////////////

    public static int NONE_TYPE;
    /**
     * NONE_TYPE keeps the int default 0, so the five type values run from 0 to 4.
     */
    public static int FIRST_TYPE = 1;
    public static int SECOND_TYPE = 2;
    public static int THIRD_TYPE = 3;
    public static int FOURTH_TYPE = 4;

    /**
     * Loads first_name, last_name and picture_url for one serial; the column indices 0 to 2 in
     * hydrateFromCursor follow this column order, so changing the SELECT means changing them too.
     */
    private static final DataObject.RowQuery PROFILE_QUERY = new DataObject.RowQuery(
            "SELECT first_name, last_name, picture_url FROM attendee WHERE serial = ?1") {
        @Override
        protected SQLiteDatabase openDatabase() {
            return AttendeeDbUtil.getSqliteDatabase();
        }

        @Override
        protected void hydrateFromCursor(DataObject obj, Cursor c) throws SQLException {
            Attendee profile = (Attendee) obj;
            profile.firstName = SqliteDB.getStringOr(c, 0, null);
            profile.lastName = SqliteDB.getStringOr(c, 1, null);

            // The display name joins both parts with one space, so Ann and Lee give "Ann Lee";
            // with no last name it is the first name alone, which may itself be null.
            if (profile.lastName != null) {
                profile.name = profile.firstName + " " + profile.lastName;
            } else {
                profile.name = profile.firstName;
            }

            // The description field holds the picture URL here; getBasePictureUrl returns the
            // inherited getDescription.
            profile.description = SqliteDB.getStringOr(c, 2, null);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    //
    // static utility functions
    //
    ///////////////////////////////////////////////////////////////////////////

    public static boolean hasPermissionTables() {
        // Permission filtering is applied only when both the permission and the
        // attendee_permission_links tables exist; a missing database or a SQLiteException during
        // the check gives false, and callers then list attendees without the permission joins.
        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return false;
        }

        boolean hasPermissionTables = false;

        SQLiteStatement statement = null;
        try {
            boolean hasPermissions = false;
            boolean hasPermissionLinks = false;
            // One compiled statement is reused: binding parameter 1 again replaces the table name
            // before the second count, and the finally block closes it on every path.
            statement = db.compileStatement("SELECT COUNT(*) FROM sqlite_master WHERE type = \"table\" AND tbl_name = ?");

            statement.bindString(1, "permission");
            hasPermissions = statement.simpleQueryForLong() > 0;

            statement.bindString(1, "attendee_permission_links");
            hasPermissionLinks = statement.simpleQueryForLong() > 0;

            hasPermissionTables = hasPermissions && hasPermissionLinks;

        } catch (SQLiteException ex) {
            // the tables cannot be checked; treat them as missing
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return hasPermissionTables;
    }

    /**
     * Returns a loader over active attendees with non-empty first and last names whose search
     * column contains the whole input or, for multi-word input, any single word. Rows are ranked
     * by a relevance score aliased as bonus, then by last name.
     */
    public static SqlCursorLoader searchAttendees(Context context, String search) {

        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        // escape double quotes so the search text stays inside its SQL string literals
        search = search.replace("\"", "\"\"");

        SqlQuery query = new SqlQuery();

        // impact
        StringBuilder impact = new StringBuilder();

        // Each SQLite LIKE(pattern, search) yields 1 or 0 and is weighted, so matches add up: for
        // input ann and a search value of exactly ann, the exact, prefix, suffix and contains
        // terms score 300 + 75 + 50 + 25 = 450, while jo ann smith scores only the middle-word 120
        // plus the contains 25, giving 145.
        impact.append(String.format("" +
                        " LIKE(\"%1$s\", search) * 300 + \n" +
                        " LIKE(\"%1$s %%\", search) * 140 + \n" +
                        " LIKE(\"%% %1$s %%\", search) * 120 + \n" +
                        " LIKE(\"%% %1$s\", search) * 80 + \n" +
                        " LIKE(\"%1$s%%\", search) * 75 + \n" +
                        " LIKE(\"%%%1$s\", search) * 50 + \n" +
                        " LIKE(\"%%%1$s%%\", search) * 25 ",
                search));

        // condition
        StringBuilder condition = new StringBuilder();
        // The base condition keeps rows containing the full input anywhere; %% in the format
        // string becomes a single % wildcard.
        condition.append(String.format("search LIKE \"%%%1$s%%\" \n", search));

        Pattern p = Pattern.compile("\\s");
        Matcher m = p.matcher(search);
        // Only input containing whitespace is split; each non-empty word adds 25 to the score and
        // one OR condition, so ann lee also matches rows containing just lee. Consecutive spaces
        // produce empty pieces, which are skipped.
        if (m.find()) {
            // Split the search words
            String[] keywords = search.split("\\s");

            for (String keyword : keywords) {
                if (keyword.isEmpty()) {
                    continue;
                }
                impact.append(String.format(" + LIKE(\"%%%1$s%%\", search) * 25", keyword));
                condition.append(String.format(" OR search LIKE \"%%%1$s%%\" \n", keyword));
            }
        }

        boolean hasPermission = hasPermissionTables();
        StringBuilder permissionJoin = new StringBuilder();
        StringBuilder permissionCondition = new StringBuilder();
        if (hasPermission) {
            List<String> userPermissions = Sync.getUserPermissions();
            // The LEFT JOINs keep attendees with no permission link, whose p.permission is NULL;
            // linked attendees pass only on a row whose permission is in the user's list. With an
            // empty list the IN clause becomes ('') and only unlinked attendees, or a permission
            // of '', pass.
            permissionCondition.append(" AND (p.permission IN ('" + TextUtils.join("','", userPermissions) + "') OR p.permission IS NULL)");
            permissionJoin.append(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee ");
            permissionJoin.append(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        StringBuilder userInputSql = new StringBuilder();
        // The outer SELECT narrows the inner DISTINCT * row to the columns the loader exposes and
        // renames serial to _id.
        userInputSql.append("SELECT serial AS _id, first_name, last_name, picture_url, subtitle, bonus FROM ");
        userInputSql.append("(");
        userInputSql.append("SELECT DISTINCT *, ");
        userInputSql.append(impact.toString());
        userInputSql.append(" + 0 AS bonus ");
        userInputSql.append(" FROM ");
        userInputSql.append(" attendee AS a");

        userInputSql.append(permissionJoin.toString());

        userInputSql.append(" WHERE a.active = 1 AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
        userInputSql.append(" AND (");
        userInputSql.append(condition.toString());
        userInputSql.append(")");

        userInputSql.append(permissionCondition.toString());

        userInputSql.append(" ORDER BY bonus desc, last_name asc");

        final String configLimitString = CONFIG.getSearchResultsLimit();
        int configLimit = -1;
        if (Util.isNotEmpty(configLimitString)) {
            configLimit = MathUtil.parseIntOrDefault(configLimitString, -1);
        }

        // The limit comes from config as text; an empty setting, or one that parses to -1, adds no
        // LIMIT, and 0 yields no rows. It sits inside the subquery, after the ORDER BY.
        if (configLimit > -1) {
            userInputSql.append(" LIMIT " + configLimit);
        }

        userInputSql.append(")");
        query.appendRaw(userInputSql.toString());

        Log.warn("Attendee", "Search: " + userInputSql.toString());

        return new SqlCursorLoader(context, query, db);
    }

    /**
     * Category filter with no serial restriction.
     */
    public static SqlCursorLoader queryByCategory(Context context, long categoryId, String topFilterId) {
        return queryAttendees(context, categoryId, null, topFilterId);
    }

    /**
     * Same base filter as the search, without ranking. A categoryId of -1 skips the category join,
     * a null or empty topFilterId skips the top-filter join and null serials skips the serial
     * list. DISTINCT collapses the duplicate rows the joins can produce, and results are ordered
     * by sort_order, ignoring case.
     */
    public static SqlCursorLoader queryAttendees(Context context, long categoryId, String serials, String topFilterId) {
        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");

        if (categoryId != -1) {
            query.appendRaw(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            query.addArg(Long.toString(categoryId));
        }

        if (!TextUtils.isEmpty(topFilterId)) {
            // topFilterId is bound as one parameter, so IN ( ? ) compares against that single
            // value; a comma list inside the string is not split.
            query.appendRaw(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
            query.addArg(topFilterId);
        }

        boolean hasPermissions = hasPermissionTables();
        if (hasPermissions) {
            query.appendRaw(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee ");
            query.appendRaw(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        query.appendRaw(" WHERE a.active = 1");

        query.appendRaw(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if (serials != null) {
            // The serials are re-rendered by toSerialList into bare numbers before being placed in
            // the SQL.
            query.appendRaw(" AND a.serial IN (" + toSerialList(serials) + ")");
        }

        if (hasPermissions) {
            List<String> userPermissions = Sync.getUserPermissions();
            query.appendRaw(" AND (p.permission IN ('" + TextUtils.join("','", userPermissions) + "') OR p.permission IS NULL)");
        }

        // Add the sort order
        query.appendRaw(" ORDER BY a.sort_order COLLATE NOCASE");

        return new SqlCursorLoader(context, query, db);
    }

    /**
     * Splits on commas, strips single and double quotes and surrounding spaces from each part, and
     * keeps only the parts that parse as a long, so '12', "7", x gives 12,7; input with no numbers
     * gives an empty string.
     */
    private static String toSerialList(String serials) {
        StringBuilder list = new StringBuilder();
        for (String part : serials.split(",")) {
            try {
                long value = Long.parseLong(part.replace("'", "").replace("\"", "").trim());
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(value);
            } catch (NumberFormatException ex) {
                // not a serial; skip it
            }
        }
        return list.toString();
    }

    /**
     * Serial list only: -1 disables the category filter, and no top filter is applied.
     */
    public static SqlCursorLoader queryBySerials(Context context, String serials) {
        return queryAttendees(context, -1, serials, null);
    }

    /**
     * Like queryBySerials, but also limited to the given details_display_type values, with no
     * category filter.
     */
    public static SqlCursorLoader queryByDisplayTypes(Context context, String serials, String[] displayTypes) {
        return queryFilteredAttendees(context, -1, serials, displayTypes);
    }

    /**
     * Mirrors queryAttendees with a display-type filter in place of the top filter; displayTypes
     * must be non-null, and an empty array adds no display-type condition.
     */
    public static SqlCursorLoader queryFilteredAttendees(Context context, long categoryId,
                                                         String serials,
                                                         String[] displayTypes) {

        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");

        if (categoryId != -1) {
            query.appendRaw(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            query.addArg(Long.toString(categoryId));
        }

        boolean hasPermissions = hasPermissionTables();
        if (hasPermissions) {
            query.appendRaw(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee ");
            query.appendRaw(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        query.appendRaw(" WHERE a.active = 1");

        query.appendRaw(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        // display types
        if (displayTypes.length > 0) {
            query.appendRaw(" AND a.details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')");
        }

        if (serials != null) {
            query.appendRaw(" AND a.serial IN (" + toSerialList(serials) + ")");
        }

        if (hasPermissions) {
            List<String> userPermissions = Sync.getUserPermissions();
            query.appendRaw(" AND (p.permission IN ('" + TextUtils.join("','", userPermissions) + "') OR p.permission IS NULL)");
        }

        // Add the sort order
        query.appendRaw(" ORDER BY a.sort_order COLLATE NOCASE");

        return new SqlCursorLoader(context, query, db);
    }

    /**
     * Looks up the details_display options JSON for attendee items with this key in the database
     * from Database.getSqliteDb(), not the attendee database. The result falls back in order to
     * subtitle_txt, then title_txt, then the key itself. The key is also returned when there is no
     * row, the options are empty or the JSON fails to parse. For example, options
     * {"title_txt":"Role"} give Role.
     */
    private String getDetailsSubtitle(String itemDataExtensionKey) {
        String overridenSubtitle = itemDataExtensionKey;

        // retrieve the details subtitle from the DB
        SqliteDB db = Database.getSqliteDb();
        if (db != null) {
            SqlQuery query = new SqlQuery();
            query.appendRaw("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
            query.addArg(itemDataExtensionKey);
            Cursor cursor = db.rawQueryFromBuilder(query);

            try {
                if (cursor.moveToFirst()) {
                    String options = cursor.getString(0);
                    if (!TextUtils.isEmpty(options)) {
                        // Parse JSON
                        try {
                            JSONObject json = new JSONObject(options);
                            // optString returns an empty string for a missing key, which the
                            // isEmpty checks treat as absent.
                            overridenSubtitle = json.optString("subtitle_txt");
                            if (TextUtils.isEmpty(overridenSubtitle)) {
                                overridenSubtitle = json.optString("title_txt");
                                if (TextUtils.isEmpty(overridenSubtitle)) {
                                    // still the dataextension key
                                    overridenSubtitle = itemDataExtensionKey;
                                }
                            }
                        } catch (JSONException ex) {
                            Log.verbose("Attendee", ex.getMessage());
                            // still the dataextension key
                            overridenSubtitle = itemDataExtensionKey;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return overridenSubtitle;
    }

    /**
     * Reads original_serial for a serial; if several rows match, the last one read wins, and no
     * row or no database gives null. The serial is a long, so it is written straight into the SQL.
     */
    public static String getOriginalSerial(long serial) {
        String orgnlSerial = null;
        SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return null;
        }

        SqlQuery.Builder builder = new SqlQuery.Builder();
        builder.setColumns(new String[]{"original_serial"});
        builder.setTable("attendee");
        SqlQuery query = builder.build();
        query.appendRaw(" WHERE serial = '" + serial + "'");

        Cursor c = db.query(query.getSql());
        while (c.moveToNext()) {
            orgnlSerial = c.getString(0);
        }

        DatabaseUtil.closeQuietly(c);
        return orgnlSerial;
    }

    /**
     * Inverse of getOriginalSerial: returns the serial of the last matching row, or -1 when
     * nothing matches or there is no database. Because of String.valueOf, a null argument is
     * looked up as the text null.
     */
    public static long getSerialByOriginal(String orgnlSerial) {
        long serial = -1;
        SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return -1;
        }

        SqlQuery.Builder builder = new SqlQuery.Builder();
        builder.setColumns(new String[]{"serial"});
        builder.setTable("attendee");
        SqlQuery query = builder.build();
        // escape single quotes so the value stays inside its SQL string literal
        query.appendRaw(" WHERE original_serial = '" + String.valueOf(orgnlSerial).replace("'", "''") + "'");

        Cursor c = db.query(query.getSql());
        while (c.moveToNext()) {
            serial = c.getLong(0);
        }

        DatabaseUtil.closeQuietly(c);
        return serial;
    }

    public static void refreshReplaceInfo(long serial) {
        ReplaceInfoUtil.navigateObject(new Attendee(serial));
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // member variables
    //
    ///////////////////////////////////////////////////////////////////////////

    String firstName;
    /**
     * Both names are package-private and set only by PROFILE_QUERY, so they stay null until this
     * object has been hydrated.
     */
    String lastName;

    ///////////////////////////////////////////////////////////////////////////
    //
    // constructor
    //
    ///////////////////////////////////////////////////////////////////////////

    public Attendee(long serial) {
        super(serial);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // getters & setters overrides
    //
    ///////////////////////////////////////////////////////////////////////////

    public String getFirstName() {
        // ensureLoaded runs before the read because the name fields are filled only when
        // PROFILE_QUERY hydrates this object.
        ensureLoaded();
        return firstName;
    }

    public String getLastName() {
        ensureLoaded();
        return lastName;
    }

    /**
     * Returns a picture URL, not a text description. When AttendeeApi treats this object as the
     * signed-in attendee and a current Profile exists, the profile's picture wins over the stored
     * picture_url.
     */
    @Override
    public String getDescription() {
        // replace profile info
        if (AttendeeApi.getInstance().isAttendeeObject(this)) {
            final Profile profile = UserManagerExtKt.getCurrentProfile(Product.getInstance().getAppComponent(UserManager.class));
            if (profile != null) {
                return profile.getPictureUrl();
            }
        }

        return getBasePictureUrl();
    }

    @Override
    public String getSecondaryText() {
        return "";
    }

    /**
     * Same profile override as getDescription, but using the big picture; otherwise
     * getPictureBigUrl picks the picture_big_url extension or the stored picture.
     */
    @Override
    public String getUrl() {
        // replace profile info
        if (AttendeeApi.getInstance().isAttendeeObject(this)) {
            final Profile profile = UserManagerExtKt.getCurrentProfile(Product.getInstance().getAppComponent(UserManager.class));
            if (profile != null) {
                return profile.getPictureBigUrl();
            }
        }
        return getPictureBigUrl();
    }

    @Override
    public String getTypeCode() {
        return "a";
    }

    @Override
    public String getTypeName() {
        return "attendee";
    }

    @Override
    public String getTableName() {
        return "attendee";
    }

    @Override
    public boolean isCollapsible() {
        // The collapsible state here is whether this serial is in the user's attendee favorites,
        // read with the application context.
        return AttendeeFavorites.isFavorite(Controller.getAppContext(), serial);
    }

    @Override
    public int getLayoutHeight(Context context, int layoutCode) {
        // The value is whatever AttendeeFavorites.cycleRanking returns for this attendee and
        // layout code.
        return AttendeeFavorites.cycleRanking(context, this, layoutCode);
    }

    @Override
    public String getExtraInfo() {
        return "/attendee";
    }

    @Override
    protected SqliteDB getDatabase() {
        // Wraps the attendee database in a new SqliteDB on each call, and returns null when that
        // database is unavailable.
        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return null;
        }
        return new SqliteDB(db);
    }

    @Override
    protected void load() {
        // Without the attendee database the object is marked not loaded and its fields are left as
        // they were; otherwise PROFILE_QUERY fills the names and picture.
        if (AttendeeDbUtil.getSqliteDatabase() == null) {
            loaded = false;
            return;
        } else {
            PROFILE_QUERY.hydrate(this);
        }
    }

    @Override
    public boolean hasSerial() {
        // Adds a permission check to the inherited result. An attendee with no linked permissions
        // stays visible, while one with links is visible only if at least one of them is in
        // Sync.getUserPermissions(); links staff and vip with user permissions [vip] give true. If
        // the base result is false, the permission tables are missing or the database is absent,
        // the base result is returned unchanged.
        boolean hasSerial = super.hasSerial();

        if (hasSerial && hasPermissionTables()) {
            boolean hasPermission = false;

            SqlQuery query = new SqlQuery();
            query.appendRaw("SELECT p.permission FROM permission p JOIN attendee_permission_links AS apl ON p.serial = apl.permission WHERE apl.attendee = ?");
            query.addArg(Long.toString(getSerial()));

            final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
            if (db != null) {
                Cursor c = db.rawQuery(query.getSql(), query.getArgs());
                if (c.getCount() != 0) {
                    hasPermission = false;

                    List<String> userPermissions = Sync.getUserPermissions();

                    while (c.moveToNext()) {
                        if (userPermissions.contains(c.getString(0))) {
                            hasPermission = true;
                            break;
                        }
                    }
                } else {
                    hasPermission = true;
                }
                DatabaseUtil.closeQuietly(c);

                hasSerial = hasPermission;
            }
        }

        return hasSerial;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // cursor loader
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getDataExtension(String key) {
        // Looks up a key in a chain, where each empty result passes to the next step. It returns
        // null at once without the attendee database. It then tries the inherited extension value,
        // then aux_attendee_data when aux sync is enabled. Last comes Sync user data, but only
        // when this object is the signed-in attendee.
        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return null;
        }

        String value = super.getDataExtension(key);

        if (AuxAttendeeSyncApi.isSyncEnabled() && TextUtils.isEmpty(value)) {
            value = getAuxDataByKey(key);
        }

        if (TextUtils.isEmpty(value)) {
            if (AttendeeApi.getInstance().getAttendeeId() == getSerial()) {
                String valueFromSync = Sync.getUserData(key);
                if (!TextUtils.isEmpty(valueFromSync)) {
                    value = valueFromSync;
                }
            }
        }

        return value;
    }

    /**
     * Reads the value column, index 1, of the first row by sort_order from the user-data database;
     * a failing query is logged and, like a missing row, yields null.
     */
    public String getAuxDataByKey(String key) {
        SqlQuery query = buildAuxDataQuery(key);
        String value = null;
        Cursor auxCursor = null;

        try {
            auxCursor = UserData.getInstance().getDatabase().rawQuery(
                    query.getSql(), query.getArgs());
        } catch (Exception e) {
            Log.error("Attendee", "getAuxDataExtensionByKey(" + key + ")");
        }

        if (auxCursor != null) {
            if (auxCursor.moveToFirst()) {
                value = auxCursor.getString(1);
            }

            auxCursor.close();
        }

        return value;
    }

    protected SqlQuery buildAuxDataQuery(String key) {
        SqlQuery query = new SqlQuery();
        // The columns are laid out like buildExtensionQuery's, so one loader can show either
        // source: _id, value, title, subtitle, link, picture_url, table, serial_ref, serial.
        // table_name is matched against the type code a.
        query.appendRaw("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM aux_attendee_data WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(key);
        query.addArg(getTypeCode());
        query.addArg(Long.toString(getSerial()));

        return query;
    }

    @Override
    public SqlCursorLoader getExtensionLoader(String key) {
        // Chooses the loader source in this order. Without the attendee database it returns an
        // empty loader. When aux sync is enabled it reads aux_attendee_data on the user-data
        // database. For the signed-in attendee with pref_read_profile_from_db off (default false)
        // it builds a one-row query from Sync user data. Otherwise it reads the data_extensions
        // table.
        final Context context = Controller.getAppContext();
        final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        } else {
            if (AuxAttendeeSyncApi.isSyncEnabled()) {
                return new SqlCursorLoader(context, buildAuxDataQuery(key), UserData.getInstance().getDatabase());
            }

            if (AttendeeApi.getInstance().getAttendeeId() == getSerial() &&
                    !Prefs.getDefault().getBoolean2("pref_read_profile_from_db",
                            false)) {
                String valueFromSync = Sync.getUserData(key);
                // An empty Sync value falls through to the data_extensions query.
                if (!TextUtils.isEmpty(valueFromSync)) {
                    // get the subtitle in case the details display information is present
                    String subtitle = getDetailsSubtitle(key);

                    // escape single quotes so the values stay inside their SQL string literals
                    String escapedValue = valueFromSync.replace("'", "''");
                    String escapedSubtitle = String.valueOf(subtitle).replace("'", "''");

                    SqlQuery query = new SqlQuery();
                    // The one-row result fills the same nine columns as the extension query: id 0,
                    // the value as both value and title, the details subtitle, four empty strings
                    // and serial 0.
                    query.appendRaw("SELECT 0 as _id, '" + escapedValue + "', '" + escapedValue + "', '"
                            + escapedSubtitle + "', '', '', '', '', 0");
                    return new SqlCursorLoader(context, query, db);
                }
            }

            SqlQuery query = buildExtensionQuery(key);
            return new SqlCursorLoader(Controller.getAppContext(), query, db);
        }
    }

    @Override
    protected SqlQuery buildExtensionQuery(String key) {
        SqlQuery query = new SqlQuery();

        // The table column is the constant a and serial is -1, which gives the same column layout
        // as buildAuxDataQuery.
        query.appendRaw("SELECT sort_order as _id, value, title, subtitle, link, picture_url, 'a', serial_ref, -1 FROM data_extensions WHERE key = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(key);
        query.addArg(Long.toString(getSerial()));

        return query;
    }

    public String getPictureBigUrl() {
        String returnValue = null;

        // picture_big_url from the data extension chain is preferred; an empty or missing value
        // falls back to getBasePictureUrl.
        String value = getDataExtension("picture_big_url");
        if (TextUtils.isEmpty(value)) {
            returnValue = getBasePictureUrl();
        } else {
            returnValue = value;
        }

        return returnValue;
    }

    public String getBasePictureUrl() {
        // Returns the stored picture, bypassing the profile override in this class's
        // getDescription.
        return super.getDescription();
    }

    /**
     * True when getDescription gives a picture URL (the profile's for the current user).
     */
    public boolean hasPicture() {
        return !TextUtils.isEmpty(getDescription());
    }
}
