package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * Category backed by the venue_category table. Rows whose parent_ref is NULL or 0 are top-level
 * categories.
 */
public class VenueCategory extends Category {
    private int topFilterRef;

    /**
     * Creates a venue category with the given id
     *
     * @param id of this object
     */
    public VenueCategory(long id) {
        // The table name given here is the one the Category base class works against.
        super("venue_category", id);
    }

    /**
     * Gets a new pre-configured sql loader which returns a
     * cursor for the built query, where each column has the
     * following meaning:
     * 0: _id,
     * 1: total venue count on the "Show All" row, -1 otherwise,
     * 2: name,
     * 3: picture_url,
     * 4: sort_order,
     * 5: COUNT(leaf categories),
     * 6: COUNT(leaf selected categories),
     * 7: left_image_url, or empty if the column does not exist
     *
     * @param context         used for loading
     * @param parentId        to set children for, -1 for the top level
     * @param selectedIds     the currently selected category ids as a comma delimited list
     * @param includeShowAll  includes a special "Show All" option if set to true
     * @return configured loader
     * @see #createRegionCursorLoader(Context, long, String, boolean, Long)
     */
    public static SqlCursorLoader createCursorLoader(Context context, long parentId, String selectedIds, boolean includeShowAll) {
        return createRegionCursorLoader(context, parentId, selectedIds, includeShowAll, null);
    }

    /**
     * A null regionFilter applies no region restriction. Otherwise only categories with a venue of
     * their own, or a venue under a direct child, linked to that map region are returned.
     */
    public static SqlCursorLoader createRegionCursorLoader(Context context, long parentId, String selectedIds, boolean includeShowAll, Long regionFilter) {
        SqlQuery query = buildQuery(context, parentId, selectedIds, includeShowAll, regionFilter);

        return new SqlCursorLoader(context, query);
    }

    public static SqlQuery buildQuery(Context context, long parentId, String selectedIds, boolean includeShowAll, Long regionFilter){
        SqlQuery q = new SqlQuery();

        if (includeShowAll) {
            // The "Show All" row always has _id -1 and carries the total venue count in column 1.
            // Its label comes from the string resource and is placed inside single quotes.
            q.appendRaw("SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), '" + context.getString(R.string.venue_category_show_all)
                    + "', '', -1, 0, 0, '' UNION ");
        }
        // A missing sort_order reads as 0.
        q.appendRaw("SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),");
        // Counts the children of cat that have no children of their own, plus every grandchild
        // under a child that does. Deeper levels are not counted. Example: child A has no children
        // and child B has B1 and B2, so the count is 1 + 2 = 3.
        q.appendRaw("(select count(1) from  venue_category c1 where ((c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category))" +
                " or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category))))) AS LEAF_COUNT,");
        // Counts the same set as LEAF_COUNT, limited to the selected ids. A null selectedIds
        // becomes "IN ()", which SQLite accepts and which matches nothing, so the count is 0.
        q.appendFormat("(select count(1) from  venue_category c1 where ((c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category))" +
                " or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category)))) AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT",
                (selectedIds != null ? selectedIds : ""));
        // The empty-string column keeps index 7 present when the schema has no left_image_url, so
        // readers can always read column 7.
        q.appendRaw((SqliteDB.fieldExistsInDefault("venue_category", "left_image_url")) ? " , cat.left_image_url" : ", ''");
        q.appendRaw(" FROM venue_category cat");
        // The LEFT JOIN lets a category match on its own venues or on a direct child's venues. The
        // inner joins drop categories with no venue in the region. One category can yield many
        // joined rows.
        if (regionFilter != null) {
            q.appendRaw(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");
            q.appendRaw(" JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial");
            q.appendRaw(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region=" + regionFilter);
        }
        // "WHERE 1" lets every following condition start with AND.
        q.appendRaw(" WHERE 1 ");
        // -1 selects the top level, where parent_ref is stored as NULL or 0.
        if (parentId == -1) {
            q.appendRaw(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
        } else {
            q.appendRaw(" AND cat.parent_ref=" + parentId);
        }
        // GROUP BY 1 collapses the duplicate rows from the region joins to one per _id. Rows are
        // ordered by name (column 3) ignoring case, then by column 2.
        q.appendRaw(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");

        return q;
    }

    @Override
    protected final void load() {
        // The column order here must match the indices read in HydrationQuery.hydrateFromCursor: 0
        // name, 1 picture_url, 2 top_filter_ref.
        new HydrationQuery("SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1").hydrate(this);
    }

    @Override
    public String getTypeCode() {
        return "vc";
    }

    /**
     * Persist selected IDs.
     *
     * @param selectedIds the ids of the currently selected
     */
    public static void saveSelectedIds(Context context, Set<Long> selectedIds) {
        // The key includes the current map region serial, so each region keeps its own selection.
        // loadSelectedIds reads the same key. An empty set is stored as "" and loads back as an
        // empty set.
        Prefs.getDefault().putString2("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getCurrentSerial(), TextUtils.join(",", selectedIds));
    }

    /**
     * Gets the total number of venue categories in the data set
     *
     * @param context used for querying the db
     * @return count
     */
    public static int count(Context context) {
        return Database.getSqliteDb().queryInteger("venue_category", "COUNT(*)", null, null, null, null, null, 0);
    }

    /**
     * Checks if there are any categories to show. Even if there are categories, there could be no venues
     * @param context context for querying
     * @return true if there are no categories
     */
    public static boolean isEmpty(final Context context) {
        // True only when the table has no rows. Venues are not checked.
        return count(context) == 0;
    }

    /**
     * Gets a venue category's name
     *
     * @param context   used for querying the db
     * @param catSerial category serial
     * @return category name, null if none
     */
    public static String getName(Context context, long catSerial) {
        return Database.getSqliteDb().queryStringOr("venue_category", "name", "serial=" + catSerial, null, null, null, null, null);
    }

    /**
     * Gets the top filter ref for a venue, useful in filtering
     *
     * @param venueId the venue id
     * @return the ref
     */
    public static long getTopFilterRef(long venueId) {
        return Category.getParentRef("venue_category", venueId);
    }

    /**
     * @return a set of ids to filter by or empty set if no
     * filter is currently selected.
     */
    public static Set<Long> loadSelectedIds(Context context) {
        // Load from the preferences
        Set<Long> selectedIds = new HashSet<Long>();

        // The key must match the one written by saveSelectedIds. The "" default means nothing has
        // been saved, which gives an empty set.
        String selectedIdsString = Prefs.getDefault().getString2("com.selbero.azimov.model.VenueCategory.SELECTED" +
                MapRegion.getCurrentSerial(), "");
        if (selectedIdsString.length() > 0) {
            // Each comma-separated piece must parse as a long, or Long.valueOf throws
            // NumberFormatException.
            String[] ids = selectedIdsString.split(",");
            for (String id : ids) {
                selectedIds.add(Long.valueOf(id));
            }
        }

        return selectedIds;
    }


    /**
     * Gets the URL for the pin picture
     * @return the pin picture url
     */
    public String getPinPictureUrl() {
        return getDataValue("pin_picture_url");
    }

    @Override
    public String getDescription() {
        // The description is the picture_url value, the same column hydrateFromCursor stores into
        // description.
        return getDataValue("picture_url");
    }

    /**
     * Fills a VenueCategory from a single row of the load() query.
     */
    private static class HydrationQuery extends DataObject.RowQuery {
        protected HydrationQuery(String fromString) {
            super(fromString);
        }

        @Override
        protected void hydrateFromCursor(final DataObject dataObject, final Cursor cursor) throws SQLException {
            // Set the values from the cursor
            final VenueCategory typedObject = (VenueCategory) dataObject;

            typedObject.name = cursor.getString(0);
            // A NULL picture_url becomes null rather than an empty string.
            typedObject.description = SqliteDB.getStringOr(cursor, 1, null);
            typedObject.topFilterRef = cursor.getInt(2);
        }
    }

}
