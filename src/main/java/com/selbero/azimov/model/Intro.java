package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Intro slide
 * 
 *
 */
public class Intro extends DataObject implements Serializable {

    /**
     * Page in the app where the intro appears
     * 
     *
     */
    public static enum IntroPage {
        STARTUP,

    }

    /**
     * Type of intro slide
     * 
     *
     */
    public static enum IntroType {
        PLAIN, 
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION,
        HYBRID_ATTENDANCE;

        /**
         * @see com.selbero.azimov.services.AttendeeApi#isLoggedIn()
         *
         * @return
         */
        private boolean isLoggedIn() {
            return AttendeeApi.getInstance().isLoggedIn();
        }

        /**
         * Test if this intro is enabled
         *
         * It can be disabled if it does not apply for the user, ie. the login intro page will be disabled for guests
         *
         * @return <code>true</code> if enabled
         */
        public boolean isEnabled() {
            switch (this) {
                case LOGIN:
                    // only enable for guests
                    return !AttendeeApi.getInstance().isLoggedIn();
                case ATTENDEES_OPTIN:
                    // log in and must have attendee-list access
                    return (isLoggedIn() && Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list)
                            && AttendeeApi.getInstance().isGuest());
                case IMPORT_LINKEDIN:
                    // loged in and must have attendee-list access
                    return (isLoggedIn() && AttendeeApi.getInstance().canListAttendees());
                case IBEACON:
                    return Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isEnabled();
                case ACTIVATE_BADGE:
                    // only enabled if the user is logged in and requires a prompt
                    return (isLoggedIn() && AttendeeApi.getInstance().requiresLoginPrompt());
                // Types not listed above, such as PLAIN, LOCATION and HYBRID_ATTENDANCE, are
                // always enabled.
                default:
                    return true;
            }
        }
    }

    /**
     * Type specifier
     */
    private IntroType type;
    /**
     * Page specifier
     */
    private IntroPage page;
    /**
     * Background image URL
     */
    private String bgUrl;
    /**
     * Large/secondary description
     */
    private String description2;
    /**
     * Action button text
     */
    private String actionText;
    /**
     * Action button URL (optional)
     */
    private String actionUrl;
    /**
     * Whether this intro page is mandatory or not
     */
    private boolean mandatory;
    /**
     * Action to use for "skip" in "next" steps, either "prev" or "skip"
     */
    private String actionSkip;

    /**
     * Optional sort order
     */
    private int sortOrder;

    // cache the query used for the details
    protected static RowQuery detailsQuery;
    static {
        // Column order must match the indexes read in bindCursor and the list in getColumns.
        // mandatory, action_skip and sort_order go through selectFieldOrAlias with defaults 0, ''
        // and 1.
        StringBuilder query = new StringBuilder();
        query.append("SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, ")
                .append(SqliteDB.selectFieldOrAlias("intro", "mandatory", "0", "mandatory")).append(", ")
                .append(SqliteDB.selectFieldOrAlias("intro", "action_skip", "''", "action_skip")).append(", ")
                .append(SqliteDB.selectFieldOrAlias("intro", "sort_order", "1", "sort_order"))
                .append(" FROM ").append("intro")
                .append(" WHERE serial = ?1");

        detailsQuery = new RowQuery(query.toString()){
            @Override
            protected void hydrateFromCursor(DataObject object, Cursor c) throws android.database.SQLException {
                Intro intro = ((Intro )object);
                bindCursor(intro, c);
            }
        };
    }

    /**
     * Check if the login step exists and is mandatory
     *
     * @return
     */
    public static boolean isLoginPending() {
        // find login intro
        Intro login = loadByType(Intro.IntroType.LOGIN);

        // True whenever a mandatory login slide exists, whether or not it has been shown.
        return (login != null) && login.isMandatory();
    }

    /**
     * If the login step is mandatory, update its stored shown state
     */
    public static void markLoginShown() {
        // find login intro
        Intro login = loadByType(Intro.IntroType.LOGIN);

        if ((login != null) && login.isMandatory()) {
            // Removing the key makes hasBeenShown return false for this slide again.
            Prefs.getDefault().remove2("PREF_KEY_HAS_BEEN_SHOWN_" + login.getSerial());
        }
    }

    /**
     * Check for null defaults
     *
     * Replaces any null values with translatable defaults values
     *
     * @param intro
     */
    private static void applyDefaults(Intro intro) {
        // defualt values
        if (TextUtils.isEmpty(intro.actionText)) {
            // Empty or null texts are replaced after binding with the SEMANTICS labels.
            intro.actionText = SEMANTICS.buttonIntroNext();
        }
        if (TextUtils.isEmpty(intro.actionSkip)) {
            intro.actionSkip = SEMANTICS.introButtonNext();
        }
    }

    /**
     * Bind the given cursor into this object
     *
     * @param intro
     * @param c
     */
    private static void bindCursor(Intro intro, Cursor c) {
        try {
            // Types are stored in lowercase. Uppercasing with Locale.US maps e.g.
            // "attendees_optin" to ATTENDEES_OPTIN whatever the device locale. An unknown name
            // leaves type null.
            intro.type = IntroType.valueOf(c.getString(0).toUpperCase(Locale.US));

        } catch (IllegalArgumentException e) {
            Log.debugWithThrowable("com.selbero.azimov.model.Intro", "bindCursor", e);
        }

        // Positions follow getColumns. title goes to name, desc to description2, and picture_url
        // to description.
        intro.name = c.getString(1);
        intro.description2 = c.getString(2);
        intro.actionText = c.getString(3);
        intro.actionUrl = c.getString(4);
        intro.description = c.getString(5);
        intro.bgUrl = c.getString(6);
        try {
            intro.page = IntroPage.valueOf(c.getString(7).toUpperCase(Locale.US));

        } catch (IllegalArgumentException e) {
            Log.debugWithThrowable("com.selbero.azimov.model.Intro", "bindCursor", e);
        }
        intro.serial = c.getInt(8);
        // Only a stored value of 1 counts as mandatory.
        intro.mandatory = c.getInt(9) == 1;
        intro.actionSkip = c.getString(10);
        intro.sortOrder = c.getInt(11);

        applyDefaults(intro);

        intro.loaded = true;
    }

    /**
     * Get the comma separated list of intro types (with quotes, for SQL)
     *
     * @return
     */
    private static String getTypeNamesList() {
        StringBuilder types = new StringBuilder();

        // EnumSet iterates in declaration order, giving e.g. 'plain','login','attendees_optin',...
        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            if (! types.toString().equals("")) {
                types.append(",");
            }

            types.append("'") .append(type.name().toLowerCase(Locale.US)).append("'");
        }

        return types.toString();
    }

    /**
     * Load the intro slide of the given type
     *
     * @param type
     * @return loaded intro
     */
    public static Intro loadByType(IntroType type) {
        SqliteDB db = Database.getSqliteDb();

        String[] columns = getColumns();

        // build conditions
        StringBuilder conditions = new StringBuilder();
        conditions.append("type=?");
        // only load items for android
        if (SqliteDB.fieldExistsInDefault("intro", "platform")) {
            // Rows with no platform apply to all platforms. The filter is added only when the
            // column exists. Only the first matching row is bound, and null is returned when none
            // matches. Neither the time window nor the shown state is checked here.
            conditions.append(" AND (platform IS NULL OR platform = '' OR platform = 'android')");
        }

        Cursor c = db.queryTable("intro", columns, conditions.toString(), new String[] {type.name().toLowerCase(Locale.US)}, null, null, null);
        Intro intro = null;
        if (c != null) {
            if (c.moveToFirst()) {
                intro = new Intro();
                bindCursor(intro, c);
            }
            c.close();
        }

        return intro;
    }

    /**
     * Load all intro slides for the given page type
     *
     * @param page
     * @return
     */
    public static List<Intro> loadForPage(IntroPage page) {
        SqliteDB db = Database.getSqliteDb();
        // Without a database or an intro table, an empty immutable list is returned.
        if ((null != db) && SqliteDB.tableExists(db, "intro")) {
            List<Intro> list = new ArrayList<>();

            String[] columns = getColumns();

            // build conditions
            StringBuilder conditions = new StringBuilder();
            conditions.append("page=?");

            // append platform and time conditions
            conditions.append(buildPlatformTimeFilter());

            // This is the single arg for page=?. The appended filter uses no placeholders.
            String[] args = {page.name().toLowerCase(Locale.US)};

            try {
                try (Cursor c = db.queryTable("intro", columns, conditions.toString(), args, null, null, "sort_order")) {
                    // Rows arrive ordered by sort_order. getType() is never null here, because the
                    // type IN filter only admits lowercase enum names, which valueOf accepts after
                    // uppercasing.
                    while (c.moveToNext()) {
                        Intro intro = new Intro();
                        bindCursor(intro, c);

                        // filter out shown items
                        if (!intro.hasBeenShown()) {
                            // the first item must be enabled, later items are always kept
                            if (!list.isEmpty() || intro.getType().isEnabled()) {
                                list.add(intro);
                            }
                        }
                    }
                }

            } catch (android.database.SQLException e) {
                // On error the slides collected so far are still returned.
                Log.verbose("com.selbero.azimov.model.Intro", "Unable to load intros for page, " + page.name() + ": " + e.getMessage());
            }

            // return
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * Get the standard column projection list
     *
     * @return
     */
    public static String[] getColumns() {
        return new String[]{
            "type", "title", "desc", "action_text", "action_url", "picture_url", "bg_url", "page", "serial",
            SqliteDB.selectFieldOrAlias("intro", "mandatory", "0", "mandatory"),
            SqliteDB.selectFieldOrAlias("intro", "action_skip", "''", "action_skip"),
            SqliteDB.selectFieldOrAlias("intro", "sort_order", "1", "sort_order")
        };
    }

    /**
     * Build the platform, time restricion and type name filter
     *
     * @return
     */
    private static String buildPlatformTimeFilter() {
        // build conditions
        StringBuilder conditions = new StringBuilder();

        // filter platform
        if (SqliteDB.fieldExistsInDefault("intro", "platform")) {
            // Every condition starts with AND so the string can follow page=?.
            conditions.append(" AND (platform IS NULL OR platform = '' OR platform = 'android')");
        }

        // filter time
        boolean filterTime = SqliteDB.fieldExistsInDefault("intro", "time_start") && SqliteDB.fieldExistsInDefault("intro", "time_stop");
        if (filterTime) {
            // An empty or NULL bound leaves that side open. datetime('now') is UTC in SQLite, so
            // stored times compare as UTC text.
            conditions.append(" AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))" +
                            " AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))");
        }

        // filter only type for now
        conditions.append(" AND type IN (").append(getTypeNamesList()).append(")");

        // return
        return conditions.toString();
    }

    /**
     * @return <code>true</code> if this is a mandatory page
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Set this slide to shown
     */
    public void markShown() {
        // The key is per serial. markLoginShown removes the same key.
        Prefs.getDefault().putBoolean2("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

    @Override
    protected void load() {
        detailsQuery.hydrate(this);
    }

    /**
     * @return the action skip text to use
     */
    public String getActionSkip() {
        return actionSkip;
    }

    /**
     * @return the action text to use
     */
    public String getActionText() {
        return actionText;
    }

    /**
     * @return the secondary description
     */
    public String getDescription2() {
        return description2;
    }

    /**
     * @return the background image URL
     */
    public String getBgUrl() {
        return bgUrl;
    }

    /**
     * @return the type
     */
    public IntroType getType() {
        return type;
    }

    /**
     * @return the sort order, can be used to output slides in custom order
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Check if this has already been shown
     *
     * @return <code>true</code> if it has been shown
     */
    public boolean hasBeenShown() {
        return Prefs.getDefault().getBoolean2("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    @Override
    public String getTableName() {
        return "intro";
    }
}
