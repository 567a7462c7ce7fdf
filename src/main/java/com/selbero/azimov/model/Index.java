/*
 * Maps rows of the event_type table to index entries and builds the SQL behind their lists:
 * entries in a category, child entries, events linked to one entry, and sponsors, each returned as
 * a SqlCursorLoader. Two static values are shared by all instances and built lazily: the list
 * projection, which getProjection creates on first call, and the details RowQuery, which load
 * prepares and then uses to fill name, picture URL, top filter and the favoritable flag.
 * Configuration flags and schema checks decide which joins and columns appear, so the same call
 * can produce different SQL on different databases. Favorite state is read and changed through
 * IndexFavorites from the collapsible, layout and attach hooks.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

/**
 * POJO representing an "Index" item
 *
 */
public class Index extends EventObj {
    /**
     * Projection of {@link Index} list rows
     */
    public static Projection projection;

    /**
     * Top filter reference of this index entry
     */
    private int topFilterRef;


    /**
     * Create a new {@link Index} with the given serial
     *
     * @param serial
     */
    public Index(long serial) {
        super(serial, "event_type");
    }
    
    /**
     * Initialize the {@link Projection}
     * 
     */
    private static void initProjection() {
        // Column order here is the cursor layout for list rows; the serial is aliased as _id
        // because Android cursor adapters look up that column name.
        projection = new Projection(
            "event_type.serial _id",
            "event_type.name",
            "event_type.name_index",
            "event_type.sort_order",
            "event_type.subtitle",
            "event_type.picture_url",
            "event_type.display_style",
            "event_type.details_display_type",
            
            // needed for group by
            "event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name"
            
        );
        

        // support subcategories in list headers
        if (CONFIG.isEnableSubcategoryListHeaders()) {
            // Adds one extra column that joins the names of all categories linked to the row's
            // entry into one comma separated string, exposed as event_type_category__name for the
            // list headers.
            projection.add(
                "(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type WHERE et.serial = event_type.serial) event_type_category__name"
            );
            
        }

        // support configurable subtitle
        if (CONFIG.isShowIndexRowSubtitle2() && CONFIG.isIndexShowEventCount()) {
            // Added only when both flags are on; it counts the event links that point at each
            // entry and exposes the count as event_type.event_count.
            projection.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");

        }

    }
    
    /**
     * Get the {@link com.selbero.azimov.util.Projection} for {@link Index}, add dynamic columns
     * 
     * @return
     */
    public static Projection getProjection() {
        // Lazy creation: the static field stays null until the first call, so callers must go
        // through this method rather than read the field directly.
        if (projection == null) {
            initProjection();

        }
        // p is the same shared object as the static projection, so a column added below stays in
        // the cached projection for later calls.
        Projection p = projection;
            
            
        // extra projection fields
        if (SqliteDB.fieldExistsInDefault("event_type", "event_type.top_right_image_url")) {
            // Added only when the schema has the column, so the SELECT stays valid on databases
            // without it.
            p.add("event_type.top_right_image_url");
        }
        
        // return
        return p;
    }

    /**
     * Get the original serial for an index entry
     *
     * @return
     */
    public static String getOriginalSerial(long serial) {
        // The serial is concatenated into the SQL as a quoted literal, and null is passed as the
        // fallback argument.
        return DataObject.getSetting("SELECT original_serial FROM event_type WHERE serial = '" + serial + "'", null);
    }
    
    /**
     * Find a serial, search by exact name
     *
     * @param name
     * @return
     */
    public static long findSerialByName(String name) {
        return DataObject.findSerialInTable("event_type", name);
    }

    /**
     * Get all names of the different search index header spots
     *
     * @return
     */
    public static String[] getGroupNames() {
        // IFNULL puts the localized default header in place of a missing group name; rows are
        // grouped by group name and ordered by category sort order, then by name, giving one
        // string per header.
        String sql = "SELECT IFNULL(etetcl.group_name,'" + SEMANTICS.searchIndexHeaderM() + "') "
                + "FROM event_type et "
                + "JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial "
                + "JOIN event_type_category etc ON etc.serial = etetcl.event_type_category "
                + "GROUP BY etetcl.group_name ORDER BY etc.sort_order, etetcl.group_name";

        Cursor c = null;
        String[] groupNames = null;
        try {
            c = Database.getSqliteDb().rawQueryArgs(sql, null);
            // No rows leaves the result null rather than an empty array, so callers must handle
            // null for an empty result as well as for a failure.
            if ((c != null) && (c.getCount() > 0)) {
                groupNames = new String[c.getCount()];

                int i = 0;
                while (c.moveToNext()) {
                   // The array is sized from getCount and filled in cursor order, so its order
                   // matches the ORDER BY above.
                   groupNames[i++] = c.getString(0);
                }
            }

        } catch (Throwable t) {
           // Any error from the query or the cursor is logged, and the method returns null.
           groupNames = null;
           Log.debug("Index.groupNames()", t.toString());
        } finally {
           if (c != null) {
              // Closed in finally so the cursor is released on success and on error alike.
              c.close();
           }
        }

        return groupNames;
    }

    /**
     * Create loader for browsing all the index entries within a specific category
     *
     * @param context
     * @param categoryRef
     * @param descendant <code>false</code> to find direct children only
     * @param sortColumns event_type columns to order the results by
     * @return
     */
    public static SqlCursorLoader createListLoader(Context context, long categoryRef, long filterRef, boolean descendant, String... sortColumns) {
        SqlQuery query = new SqlQuery();
        // Always selects the Index projection; the joins below depend on
        // CONFIG.isEnableSubcategoryListHeaders and on categoryRef.
        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join() + " FROM event_type");

        if (CONFIG.isEnableSubcategoryListHeaders()) {
            // projection
            if (categoryRef == -1) {
                // get *all* index entries
                query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
                // With categoryRef -1 every entry is listed, and the left joins keep entries that
                // have no category link.
                query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

            } else {
                // This placeholder takes categoryRef, which is added only at the end of this
                // branch; no other ? appears in between, so the order of arguments still matches.
                query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=?");
                    
                // append subcategories
                int depth = descendant ? CONFIG.getIndexCategoriesLevels() : 0;
                for (int i = 0; i < depth; i++) {
                    // Builds a chain of child categories: with depth 2, event_type_category_0
                    // holds children of the chosen category and event_type_category_1 holds
                    // children of _0, so entries up to two levels below are reached. With
                    // descendant false the depth is 0 and no chain is joined.
                    query.appendRaw(" LEFT JOIN event_type_category AS event_type_category_" + i + " ON event_type_category_" + i + ".parent_ref=");
                    if (i == 0) {
                        query.appendRaw("event_type_category.serial");

                    } else {
                        query.appendRaw("event_type_category_" + (i - 1) + ".serial");

                    }
                }

                // An entry qualifies when one of its category links points at the chosen category
                // or at any category in the chain; the OR terms are appended below and the
                // parenthesis is closed after them.
                query.appendRaw(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");

                // append subcategories
                for (int i = 0; i < depth; i++) {
                    query.appendRaw(" OR event_type_event_type_category_links.event_type_category=event_type_category_" + i + ".serial");
                }
                query.appendRaw(")");

                query.addArg(String.valueOf(categoryRef));
            }

            // WHERE 1 is always true, so the optional filter can be appended as an AND clause
            // whether or not it applies.
            query.appendRaw(" WHERE 1");

            // A filterRef of -1 means no top filter; otherwise its argument follows categoryRef,
            // matching the order of the two placeholders.
            if (filterRef != -1) {
                query.appendRaw(" AND event_type.top_filter_ref = ?");
                query.addArg(String.valueOf(filterRef));
            }

        } else {
            // Without subcategory headers, the closure table links the category to its
            // descendants, so entries linked to any category under categoryRef are listed.
            query.appendRaw(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
            query.appendRaw(" WHERE event_type_category_closure.parent_ref = ?");
            query.addArg(String.valueOf(categoryRef));
        }


        // Grouping by serial collapses the duplicate rows produced when one entry has several
        // matching category links.
        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(ArrayUtil.join(" ORDER BY", " event_type.", ",", "", sortColumns));
        return new SqlCursorLoader(context, query);
    }


    /**
     * details query
     */
    private static RowQuery detailsQuery;
    /**
     * Create the query for the details
     */
    private void prepareDetailsQuery() {
        // Built once and kept in a static field, so every instance shares the same RowQuery.
        if (null != detailsQuery) return;
        StringBuilder sql = new StringBuilder();
        // Column positions 0 to 3 are read by hydrateFromCursor below; favoritable is selected
        // through selectFieldOrAlias with the fallback literal 1.
        sql.append("SELECT et.name, et.picture_url, et.top_filter_ref, ")
                .append(SqliteDB.selectFieldOrAlias("event_type", "favoritable", "1", "et.favoritable"))
                .append(" FROM event_type AS et WHERE et.serial = ?1");
        detailsQuery = new RowQuery(sql.toString()) {
            @Override
            protected void hydrateFromCursor(DataObject obj, Cursor cursor) throws SQLException {
                Index index = (Index) obj;
                // Fields are read by index, so this order must follow the SELECT list; the picture
                // URL is stored as the description.
                index.name = cursor.getString(0);
                index.description = SqliteDB.getStringOr(cursor, 1, null);
                index.topFilterRef = cursor.getInt(2);
                // valid is true only when favoritable is exactly 1; any other value gives false.
                index.valid = cursor.getInt(3) == 1 ? true : false;
            }
        };
    }
    /**
     * Create a {@link SqlCursorLoader} for the events of this {@link Index}
     * 
     * @param context
     * @return
     */
    public final SqlCursorLoader createEventsLoader(Context context) {
        SqlQuery query = new SqlQuery();

        SqliteDB db = Database.getSqliteDb();
        // The Allowed table is optional; when it is missing, its column, join and filter are all
        // left out so the query still runs.
        boolean allowed = SqliteDB.tableExistsCached(db, "Allowed");

        // add event table's projection
        query.appendRaw("SELECT DISTINCT " + Event.getProjection().join());
        if (allowed) {
            query.appendRaw(", allowed");
        }
        query.appendRaw(" FROM event");

        // join to event event_types
        query.appendRaw(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");

        // join to venue
        query.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial");
        // main_parent is a second copy of venue, joined to the venue named by venue_main_ref.
        query.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // optionally add event category for views
        if (CONFIG.isEnableCategoryColorInSchedule() && SqliteDB.fieldExists(Database.getSqliteDb(), "event_category", "background_color")) {
            // By default the joins are inner joins, which drop events that have no category with a
            // non-empty color; the LEFT variant keeps those events.
            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                query.appendRaw(" LEFT");
            }

            query.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (CONFIG.isCategoryColorInScheduleAllowLeftJoin()) {
                query.appendRaw(" LEFT");
            }
            
            query.appendRaw(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        // possibly include allowed table
        if (allowed) {
            // Matches the Allowed row for this event by id, limited to rows of type 'event'.
            query.appendRaw(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // The single placeholder is bound to this entry's serial at the end of the method.
        query.appendRaw(" WHERE event_event_type_links.event_type = ?");

        if (allowed) {
            // Hides events marked invisible and keeps events that have no Allowed row, whose
            // allowed value is NULL.
            query.appendRaw(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        // Grouping by serial removes the duplicates that several category links would produce;
        // results are ordered by start time.
        query.appendRaw(" GROUP BY event.serial");
        query.appendRaw(" ORDER BY event.time_start");
        query.addArg(Long.toString(getSerial()));

        return new SqlCursorLoader(context, query);
    }

    /**
     * Find the first event in this index
     *
     * @return event serial, or less than 0
     */
    public long findFirstEventSerial() {
        // check the event's own event_type column first
        long out = DataObject.getSettingDouble("SELECT serial FROM event WHERE event_type=" + getSerial(), -1.0).intValue();
        // A result of 0 or -1 means the event table's own event_type column gave no usable serial,
        // so the link table is tried next and the earliest event by time_start is taken. Both
        // results pass through intValue, and -1 stays the fallback when neither query finds an
        // event.
        if (out == 0 || out == -1) {
            out = DataObject.getSettingDouble("SELECT DISTINCT event.serial FROM event" +
                    " JOIN event_event_type_links AS link ON link.event = event.serial" +
                    " WHERE link.event_type = " + getSerial() + " ORDER BY event.time_start ASC LIMIT 1", -1.0).intValue();
        }
        return out;
    }
    
    /**
     * Find the index category for this index item with a non-null background color
     *
     * @return the category, can be null
     */
    public IndexCategory getCategoryWithColor(Context context) {
        // LIMIT 1 without ORDER BY returns one matching category, with no order defined when
        // several have a color.
        StringBuilder query = new StringBuilder()
                .append("SELECT event_type_category.serial FROM event_type_category")
                .append(" JOIN event_type_event_type_category_links ON event_type_category = event_type_category.serial")
                .append(" WHERE event_type = ?1")
                .append(" AND event_type_category.background_color IS NOT NULL")
                .append(" LIMIT 1");

        IndexCategory category = null;
        Cursor categoryCursor = null;
        try {
            categoryCursor = Database.getSqliteDb().rawQueryArgs(query.toString(), new String[]{String.valueOf(getSerial())});
            // No matching row leaves category null; any error is logged and also yields null.
            if (categoryCursor.moveToFirst()) {
                category = new IndexCategory(categoryCursor.getInt(0));
            }

        } catch (Throwable t) {
            Log.debug("Index.getCategoryWithColor()", t.toString());
        } finally {
            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }

        return category;
    }

    /**
     * Returns the open cursor, so the caller must close it; null is returned when the query
     * throws.
     */
    @Deprecated
    public Cursor getCategories() {
        String query = "SELECT DISTINCT event_type_category as _id FROM event_type_event_type_category_links where event_type = ?1";
        
        Cursor c = null;
        try {
            c = Database.getSqliteDb().rawQueryArgs(query, new String[] {String.valueOf(getSerial())});
            return c;
            
        } catch (Throwable t) {
            Log.debug("Index.categories()", t.toString());
        }
        return null;
    }

    /**
     * Create the loader for this index' children
     *
     * @param context
     * @param grouped order by category and group name first
     * @return
     */
    public SqlCursorLoader createChildLoader(Context context, boolean grouped) {
        // direct children only
        SqlQuery query = new SqlQuery();
        
        // add projection
        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join() + " FROM event_type");

        // Direct children only: rows where this entry is the parent. The projection read above
        // comes from getProjection, which initialises it on first use.
        query.appendRaw(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
        // Left joins keep children that have no category link; these joins supply only the
        // grouping and sort columns.
        query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        // The placeholder is bound to this entry's serial, so only rows whose parent is this entry
        // are returned.
        query.appendRaw(" WHERE event_type_event_type_links.event_type_parent = ? ");

        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(" ORDER BY ");
        // In grouped mode the category order, group name and category name sort first, so rows of
        // one header stay together.
        if (grouped) {        
            query.appendRaw("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
        }
        // Within a group, rows sort by sort order, then by name_index and name, both ignoring
        // case.
        query.appendRaw("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        query.addArg(Long.toString(getSerial()));
        
        return new SqlCursorLoader(context, query);
    }

    /**
     * @see #createChildLoader(Context, boolean)
     */
    public SqlCursorLoader getChildLoader(Context context) {
        // Ungrouped children, ordered only by the entry's own sort columns.
        return createChildLoader(context, false);
    }

    /**
     * @see #createChildLoader(Context, boolean)
     */
    public SqlCursorLoader getGroupedChildLoader(Context context) {
        // Children ordered by category and group first.
        return createChildLoader(context, true);
    }

    /**
     * Create a simple sponsor loader
     *
     * @param context
     * @return
     */
    public SqlCursorLoader createSponsorsLoader(Context context) {
        SqliteDB sdb = Database.getSqliteDb();

        //only make this query if the links table exists
        if (SqliteDB.tableExistsCached(sdb, "sponsor_event_type_links")) {
            StringBuilder query = new StringBuilder();
            query.append("SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url ")
                    .append(" FROM sponsor_event_type_links as link")
                    .append(" JOIN sponsor ON link.sponsor = sponsor.serial ")
                    .append(" WHERE link.event_type = ?1");

            return new SqlCursorLoader(context, Database.getSqliteDb().getDatabase(), query.toString(),
                    new String[]{String.valueOf(getSerial())});
        }
        return null;
    }

    public int getVenueRef() {
        // Passes -1 as the default for venue_ref.
        return getIntegerData("venue_ref", -1);
    }

    @Override
    public boolean isCollapsible() {
        // only collapsible if favorite
        return IndexFavorites.isFavorite(Controller.getAppContext(), serial);
    }

    @Override
    public int getLayoutHeight(Context context, int preference) {
        // toggle favorite status
        return IndexFavorites.cycleFavoriteState(context, this, preference);
    }

    @Override
    protected String replaceColumnMatch(String mediaUrl, Map<String, String> matchesMap,
                                        String fullMatch, String column, String type, String selector, boolean encode) {
        
        // intercept event selectors
        if (type.equals("event")) {
            // find the first event for this index
            long firstEvent = findFirstEventSerial();
            if (firstEvent > 0) {
                String value = (new Event(firstEvent)).getDataValue(selector);
                
                if (null != matchesMap) {
                    // The map value for the column is used as a regular expression by replaceAll,
                    // and every match is removed from the value.
                    String remove = matchesMap.get(column);
                    if (!TextUtils.isEmpty(remove)) {
                        value = value.replaceAll(remove, "");
                    }
                }
                
                if (encode) {
                    try {
                        // On an encoding error the value is logged and used unencoded.
                        value = URLEncoder.encode(value, "UTF-8");
                        
                    } catch (UnsupportedEncodingException e) {
                        Log.debugWithThrowable("Index", "parseMatch", e);
                    }
                }
                // Every literal occurrence of fullMatch in the URL is replaced.
                return mediaUrl.replace(fullMatch, value);
            }
        }

        return super.replaceColumnMatch(mediaUrl, matchesMap, fullMatch, column, type, selector, encode);
    }

    @Override
    public String getUrl() {
        // Reads picture_big_url from the object's data values.
        return getDataValue("picture_big_url");
    }

    @Override
    public void onAttach(Context context) {
        // Attaching removes the entry from favorites.
        IndexFavorites.removeFavorite(this);
    }

    @Override
    public void onDetach(Context context) {
        // Detaching adds the entry to favorites.
        IndexFavorites.addFavorite(this);
    }

    // alt hydrate
    @Override
    protected void load() {
        // Prepares the shared details query on first use, then fills this object from its single
        // row.
        prepareDetailsQuery();
        detailsQuery.hydrate(this);
    }

    @Override
    public String getExtraInfo() {
        return "/index";
    }

    @Override
    public String getTableName() {
        return "event_type";
    }


    
    @Override
    public String getTypeName() {
        return "event_type";
    }

    @Override
    public String getTypeCode() {
        return "et";
    }

}
