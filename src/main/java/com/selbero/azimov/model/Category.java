/*
 * Reads category rows from a table chosen per instance, with rows linked to their parent through
 * parent_ref. load() builds a RowQuery on first use and hydrates name, description, sortOrder and
 * topFilterRef from it. The static helpers read one column for a given serial. queryLeafCategories
 * and hasChildren walk the parent_ref tree with SQL, log any failure, and fall back to an empty
 * set or false.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class Category extends DataObject {
    public static String TAG = "Category";

    private int topFilterRef;
    private String sortOrder;
    /**
     * Built lazily by initRowQuery and reused by every later load() on this instance.
     */
    private DataObject.RowQuery rowQuery;


    private String tableName;

    /**
     * Get the category name.
     */
    public static String getCategoryName(String tableName, long serial) {
        return DataObject.getSetting("SELECT name FROM " + tableName + " WHERE serial=" + serial, "");
    }

    /**
     * Get the parent ref.
     */
    public static long getParentRef(String tableName, long serial) {
        return DataObject.getSettingInt("SELECT parent_ref FROM " + tableName + " WHERE serial=" + serial, 0);
    }

    /**
     * Constructor.
     */
    public Category(String tableName, long serial) {
        super(serial);
        this.tableName = tableName;
    }

    /**
     * get table name.
     */
    @Override
    public String getTableName() {
        return this.tableName;
    }

    /**
     * Load our fields.
     */
    @Override
    protected void load() {
        // Build query
        if (rowQuery == null) {
            initRowQuery();
        }

        rowQuery.hydrate(this);
    }

    /**
     * get all leaf categories.
     */
    public Set<Long> getLeafCategories(Context context)
    {
        // A depth of 2 covers the children and grandchildren of this category.
        return queryLeafCategories(context, 2);
    }

    /**
     * query the  leaf categories.
     */
    public Set<Long> queryLeafCategories(Context context, int maxDepth) {
        // Returned empty if the query throws or the cursor is null.
        Set<Long> categories = new HashSet<>();
        try {

            SqlQuery sqlQuery = new SqlQuery();
            String show_in_filters = "";
            // When the table has a show_in_filters column, grandchildren are kept only if their
            // own flag is 1, and the parent exclusion only counts rows with the flag set. Without
            // the column these clauses reduce to AND 1.
            if (SqliteDB.fieldExists(Database.getSqliteDb(), this.getTableName(), "show_in_filters")) {
                show_in_filters = " AND show_in_filters=1";
            }
            else {
                show_in_filters = "AND 1";
            }


            // Each depth level adds one ? placeholder plus one argument bound to this serial, so
            // the appendRaw and addArg calls must stay paired in the same order.
            sqlQuery.appendRaw("SELECT ec.serial FROM " + this.getTableName() + " ec WHERE (   ec.parent_ref = ? ");
            String serialstr = "" + this.getSerial() ;
            sqlQuery.addArg(serialstr);


            if ( maxDepth > 1) {
                    sqlQuery.appendRaw("   OR ec.parent_ref IN (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref = ?)" + show_in_filters );
                    sqlQuery.addArg(serialstr );
            }
            // A depth of 3 adds great-grandchildren, without any show_in_filters condition.
            if ( maxDepth > 2) {
                sqlQuery.appendRaw("   OR ec.parent_ref in (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref IN (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref = ?))" );
                sqlQuery.addArg(serialstr);
            }


            // Drops any candidate that is itself a parent. Example with every flag 1: serial 5 has
            // children 6 and 7, and 8 sits under 7. Depth 2 yields 6, 7 and 8, then 7 is removed,
            // giving {6, 8}.
            sqlQuery.appendRaw(" ) AND " + "ec.serial NOT IN (SELECT parent_ref FROM " + this.getTableName() + " WHERE 1 " + show_in_filters + ")");


            Cursor cursor = Database.getSqliteDb().rawQueryFromBuilder(sqlQuery);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    categories.add(cursor.getLong(0));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            Log.debugWithThrowable(TAG, "getLeavesCategories",  e);
        }
        return categories;
    }


    /**
     * Checks for this category.
     * @return If category has subcategories - return true.
     */
    public boolean hasChildren(Context context) {
        boolean hasChildren = false;

        try {
            SqliteDB db = Database.getSqliteDb();
            Cursor categoryCur = db.rawQuery("SELECT COUNT(*) FROM " + getTableName() +
                    " WHERE parent_ref=" + this.getSerial());

            // The COUNT query yields a single row, so the loop reads it once. Any exception,
            // including a failed query, is caught and leaves the result false.
            while (categoryCur.moveToNext()) {
                hasChildren = categoryCur.getInt(0) > 0;
            }

            categoryCur.close();

        }
        catch(Throwable t) {
            Log.debugWithThrowable(TAG, "hasChildren( " + this.getSerial() + " )", t);
        }

        return hasChildren;
    }


    /**
     * Initialise the row query.
     */
    protected  void initRowQuery() {
        // hydrateFromCursor reads by column index, so the order of the selected columns must keep
        // matching indexes 0 to 3.
        this.rowQuery = new RowQuery("SELECT name, picture_url, " +
                " sort_order, top_filter_ref " + " FROM " + tableName +
                " WHERE serial = ?1") {
            @Override
            protected void hydrateFromCursor(DataObject obj, Cursor cursor) throws SQLException {
                Category target = (Category)obj;

                // Load our data
                target.name = SqliteDB.getStringOr(cursor, 0, null);
                target.description = SqliteDB.getStringOr(cursor, 1, null);
                target.sortOrder = SqliteDB.getStringOr(cursor, 2, null);
                target.topFilterRef = SqliteDB.getInt(cursor, 3);
            }
        };

    }

}
