package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.listeners.BooleanRunnable;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * Event category object
 */

public class EventCategory extends Category {

    /** The query to load the category */
    static final RowQuery rowQuery = new RowQuery("SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {
        /** {@inheritDoc} */
        @Override
        protected void hydrateFromCursor(DataObject dataObject, Cursor c) throws SQLException {
            // The columns are read in the order of the SELECT: name, picture_url, top_filter_ref.
            EventCategory ec = (EventCategory) dataObject;
            ec.name = c.getString(0);
            // picture_url is stored in description and stays null when the column is null.
            ec.description = SqliteDB.getStringOr(c, 1, null);
            ec.topFilterRef = c.getInt(2);
        }
    };

    private int topFilterRef;


    //----------------------------------------------------------------------
    // Public interface
    //----------------------------------------------------------------------

    /**
     * Load the category fields with the category row query.
     */
    @Override
    protected final void load() {
        rowQuery.hydrate(this);
    }

    /**
     * Create the event category
     *
     * @param serial the category serial
     */
    public EventCategory(long serial) {
        super("event_category", serial);
    }

    /**
     * Get the category picture url
     *
     * @return the picture url
     */
    @Override
    public String getDescription() {
        // This returns the picture_url value, matching the column that the row query loads into
        // description.
        return getDataValue("picture_url");
    }

    /**
     * Get the background color from the database
     *
     * @return the background color
     */
    public String getBackgroundColor() {
        return getDataValue("background_color");
    }

    /**
     * Get the text color from the database
     *
     * @return the text color
     */
    public String getTextColor() {
        return getDataValue("text_color");
    }

    @Override
    public String getTableName() {
        return "event_category";
    }

    /** {@inheritDoc} */
    @Override
    public String getTypeCode() {
        return "ec";
    }


    /**
     * Load the category cursor loader
     *
     * @param context     the content to load the loader in
     * @param topFilterId the top filter if we are selecting a sub category
     * @param parentId    the parent id if we are trying to list sub categories
     * @return the cursor loader
     */
    public static SqlCursorLoader loadCategories(Context context, long topFilterId, long parentId) {

        String sql;
        String showHideClause = "";
        String topFilterClause = "";

        // only show the categories flagged for the filters, when the column exists
        if (SqliteDB.fieldExists(Database.getSqliteDb(), "event_category", "show_in_filters")) {
            // show_in_filters is optional; without the column, every named category is listed.
            showHideClause = " AND cat.show_in_filters = 1";
        }

        // skip the categories without a name
        showHideClause = showHideClause + " AND cat.name is not NUll AND cat.name !=''";

        // filter by the top filter through the link table when it exists
        String topFilterJoin = "";
        // -1 means no top filter. The link-table join and top_filter_ref are alternatives: exactly
        // one applies when a top filter is given.
        boolean categoryTopFilterLinkTableExists = SqliteDB.tableExistsCached(Database.getSqliteDb(), "event_category_top_filter_links");
        if (topFilterId != -1L && categoryTopFilterLinkTableExists) {
            topFilterJoin = " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = " + topFilterId;
        }
        // without the link table, filter on the category's own top filter reference
        if (!categoryTopFilterLinkTableExists && topFilterId != -1L) {
            topFilterClause = " AND (cat.top_filter_ref=" + topFilterId + ") ";
        }

        // check the parent id
        String parentClause;
        if (parentId == -1) {
            // A parent of -1 lists only root categories, i.e. those never found as a child at
            // depth above 0 in the closure table.
            parentClause = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        } else {
            // A given parent lists only the direct children found through parent_ref.
            parentClause = " AND cat.parent_ref = " + parentId + " ";
        }

        // Without the column an empty string is selected, so the column count and positions stay
        // the same for cursor readers.
        boolean showLeftImage = SqliteDB.fieldExistsInDefault("event_category", "left_image_url");

        // LEFT JOINs so that categories without events are listed as well
        sql = "SELECT cat.serial AS _id, 0 as num_events, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)," +
                "group_concat(DISTINCT child.serial) as children" +
                (showLeftImage ? " , cat.left_image_url" : ", ''") +
                " FROM event_category AS cat " +
                " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " +
                " LEFT JOIN event_event_category_links AS links ON cat.serial = links.event_category " +
                 (topFilterJoin != null ? topFilterJoin : "") +
                " WHERE 1 " +
                topFilterClause +
                parentClause +
                showHideClause +
                " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        // build the sql query
        SqlQuery query = new SqlQuery();
        query.appendRaw(sql);

        // return the cursor loader
        return new SqlCursorLoader(context, query);
    }


    //----------------------------------------------------------------------
    // List filters
    //----------------------------------------------------------------------

    /**
     * Load the categories for a list, with the event counts
     *
     * @param context the context
     * @param topFilterId the top filter
     * @param parentId the parent category
     * @param categoriesSelectedFilter the list of the category ids to filter down to
     * @param categoryPaneHide whether to add the "all" option to the result
     * @param deeperFilter an extra join for the query
     * @return the event category loader filtered by the above conditions
     */
    public static SqlCursorLoader loadCategoriesForList(Context context, long topFilterId, long parentId, String categoriesSelectedFilter, boolean categoryPaneHide, String deeperFilter) {
        String showHideClause = "";
        // show_in_list is optional; without it no visibility filter is applied.
        if (SqliteDB.fieldExists(Database.getSqliteDb(), "event_category", "show_in_list")) {
            showHideClause = " AND cat.show_in_list = 1";
        }

        // categoryPaneHide controls the extra "all" row, and deeperFilter is used as the extra
        // join. Events are counted, and children are not aggregated.
        return buildCursorLoader(context, topFilterId, parentId, categoriesSelectedFilter, categoryPaneHide, showHideClause, deeperFilter, false, true);
    }

    //----------------------------------------------------------------------
    // Other static methods
    //----------------------------------------------------------------------

    /**
     * Get an event category name by the category id.
     *
     * @param id the category id
     * @return category title
     */
    public static String getCategoryStringById(long id) {
        return Category.getCategoryName("event_category", id);
    }

    /**
     * Get the parent reference of an event category by id
     *
     * @param id the category id
     * @return category ref
     */
    public static long getCategoryLongById(long id) {
        return Category.getParentRef("event_category", id);
    }

    /**
     * Return the preference key for use in storing the
     * selected category IDs
     *
     * @param context     the content
     * @return the category prefs key
     */
    public static String getSelectedPrefKey(Context context) {
        return getSelectedPrefKeyForFilter(TopFilter.getSelectedTopFilterId(context));
    }

    /**
     * Return the preference key for use in storing the
     * selected category IDs
     *
     * @param filter the top filter
     * @return the category prefs key
     */
    public static String getSelectedPrefKeyForFilter(long filter) {
        // There is one key per top filter, e.g. filter 3 gives a key ending in "SELECTED3".
        return "com.selbero.azimov.model.EventCategory.SELECTED" + filter;
    }

    /**
     * Get the stored selected category ids
     *
     * @param context     the content
     * @return the selected category ids
     */
    public static Set<Long> getSelectedIds(Context context) {

        // get the selected ids
        Set<Long> selected = new HashSet<Long>();

        // get the selected preference
        String selectText = Prefs.getDefault().getString2(getSelectedPrefKey(context), "");

        // check the selected text
        if (selectText.length() > 0) {
            // split it and place into the list
            String[] selectedIds = selectText.split(",");
            for (String str : selectedIds) {
                // Each part must parse as a long, or NumberFormatException is thrown;
                // saveSelectedIds writes exactly this comma-separated form, and an empty string
                // gives an empty set.
                selected.add(Long.valueOf(str));
            }
        }

        // return the ids
        return selected;
    }

    /**
     * Check whether the event category table is empty
     *
     * @param context the content
     * @return true if there are no event categories
     */
    public static boolean isTableEmpty(Context context) {
        return PrefsCache.getBooleanCached("EventCategoryisEmpty", new BooleanRunnable() {
            @Override
            public boolean run() {
                double val = getSettingDouble("SELECT COUNT(*) FROM event_category", 0.0);
                // A count of 0 means the table is empty.
                return val == 0.0;
            }
        });
    }

    /**
     * Save a set of the selected ids into the
     * application preferences.
     *
     * Categories are stored per top filter.
     */
    public static void saveSelectedIds(Context context, Set<Long> ids) {
        // An empty set is stored as "", which getSelectedIds reads back as no selection.
        String idsText = TextUtils.join(",", ids);

        // set the filter
        Prefs.getDefault().putString2(getSelectedPrefKey(context), idsText);
    }

    /**
     * Clear the list of selected categories so that no categories are selected.
     *
     */
    public static void clearSelectedIds(Context context) {

        // The selection is removed for every top filter, not only for the selected one.
        for (long id : TopFilter.getFilterIds(true)) {
            Prefs.getDefault().remove2(getSelectedPrefKeyForFilter(id));
        }

    }


    //----------------------------------------------------------------------
    // Query Building
    //----------------------------------------------------------------------

    /**
     * Specialized form for loading this category
     */
    private static SqlCursorLoader buildCursorLoader(
            Context context,
            long topFilterId,
            long parentId,
            String categoriesSelectedFilter,
            boolean categoryFilter,
            String extraWhere,
            String extraJoin,
            boolean includeChildren,
            boolean countEvents) {

        SqlQuery query = buildQuery(context,
                topFilterId,
                parentId,
                categoriesSelectedFilter,
                categoryFilter,
                extraWhere,
                extraJoin,
                includeChildren,
                countEvents);

        return new SqlCursorLoader(context, query);
    }

    /**
     * Specialized form for loading this category
     */
    private static SqlQuery buildQuery(
            Context context,
            long topFilterId,
            long parentId,
            String categoriesSelectedFilter,
            boolean categoryFilter,
            String extraWhere,
            String extraJoin,
            boolean includeChildren,
            boolean countEvents) {

        // empty by default
        String sql;
        String topFilterClause = "";

        // the extra join, followed by the top filter join if needed
        String topFilterJoin = (extraJoin == null ? "" : extraJoin);

        // check the case for filtering by top category
        boolean categoryTopFilterLinkTableExists = SqliteDB.tableExistsCached(Database.getSqliteDb(), "event_category_top_filter_links");
        // -1 means no top filter. Without the link table the filter uses the category's own
        // top_filter_ref; with it, the join below is used instead.
        if (!categoryTopFilterLinkTableExists && topFilterId != -1L) {
            topFilterClause = " AND (cat.top_filter_ref=" + topFilterId + ") ";
        }

        if (categoryTopFilterLinkTableExists && (topFilterId != -1L)) {
            topFilterJoin = topFilterJoin + " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial " +
                    "AND event_category_top_filter_links.top_filter = " + topFilterId;
        }

        // check the parent id
        String parentClause;
        if (parentId == -1) {
            // A parent of -1 lists the root categories; otherwise depth 1 in the closure table
            // limits the list to direct children of parentId.
            parentClause = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        } else {
            parentClause = " AND ecc.parent_ref=" + parentId + " AND  ecc.depth = 1 ";
        }

        // the "all" option row and the filter on the selected categories
        String allOption = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString(R.string.w0) + "' as name, '', -1, 0, ''";
        // categoriesSelectedFilter is inserted as-is into IN (...), so it must be a
        // comma-separated list of ids such as "3,7".
        String selectedCategoryJoin = (TextUtils.isEmpty(categoriesSelectedFilter)) ? "" : " AND links2.event_category IN (" + categoriesSelectedFilter + ") ";

        // we look for the children aggregation
        String childrenAggregation = includeChildren ? "group_concat(child.serial) as children" : " 0";

        // The count is distinct events linked through the closure table to this category's
        // descendants, so an event linked several times is counted once. extraWhere is
        // concatenated directly and must be "" rather than null.
        sql = "SELECT " +
                "cat.serial AS _id," +
                (countEvents ? " count(distinct(links.event)) as num_events," : "0 as num_events,") +
                " cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)," + childrenAggregation +

                // check if we set the left image url
                (SqliteDB.fieldExistsInDefault("event_category", "left_image_url") ? " , cat.left_image_url" : ", ''") +
                " FROM event_category AS cat " +
                (includeChildren ? " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " : "") +
                " LEFT JOIN event_category_closure AS ecc ON ecc.child_ref = cat.serial " +
                " LEFT JOIN event_category_closure AS ecc2 ON ecc2.parent_ref = ecc.child_ref " +
                " LEFT JOIN event_event_category_links AS links ON ecc2.child_ref = links.event_category " +
                ((TextUtils.isEmpty(categoriesSelectedFilter)) ? "" : " LEFT JOIN event_event_category_links AS links2 ON links2.event = links.event ") +
                (topFilterJoin != null ? topFilterJoin : "") +
                " WHERE 1 " +
                topFilterClause +
                parentClause +
                extraWhere +
                selectedCategoryJoin +
                " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        // build the sql query
        SqlQuery query = new SqlQuery();
        // With the "all" option, that row is prepended through UNION.
        query.appendRaw(categoryFilter ? allOption + " UNION " + sql : sql);

        // return the query
        return query;
    }
}
