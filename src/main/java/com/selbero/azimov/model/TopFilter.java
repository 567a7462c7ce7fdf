package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * A top filter of the event (table top_filter): a group of sessions and categories the schedule
 * and the lists can be narrowed to (e.g. the tracks of a conference). The serial -1 stands for "all".
 */
public class TopFilter extends DataObject {

    private static RowQuery detailsQuery;

    private String color;

    public TopFilter(long serial) {
        super(serial);
    }

    private static boolean hasTable() {
        SqliteDB db = Database.getSqliteDb();
        return db != null && SqliteDB.tableExistsCached(db, "top_filter");
    }

    /**
     * Whether the event has top filters.
     */
    public static boolean isEnabled() {
        return getFilterIds(false).length > 0;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    /**
     * The serials of the top filters in their order, with -1 ("all") first when includeAll.
     */
    public static long[] getFilterIds(boolean includeAll) {
        List<Long> ids = new ArrayList<>();
        if (includeAll) {
            ids.add(-1L);
        }
        if (hasTable()) {
            try (Cursor c = Database.getSqliteDb().rawQuery("SELECT serial FROM top_filter ORDER BY" + orderColumn())) {
                while (c != null && c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } catch (SQLException e) {
                // no top filter
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * The names of the top filters in their order, with "all" first when includeAll.
     */
    public static String[] getNames(boolean includeAll) {
        long[] ids = getFilterIds(includeAll);
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = ids[i] == -1 ? Controller.getAppContext().getString(R.string.category_all) : new TopFilter(ids[i]).name();
        }
        return names;
    }

    /**
     * The top filter of the user (from the login), -1 for all.
     */
    public static long getSelectedTopFilterId(Context context) {
        return Sync.getTopFilter();
    }

    /**
     * A loader of the top filters: 0 id, 1 name, 2 colour, 3 image url; with includeAll a first
     * "all" row of id -1.
     */
    public static SqlCursorLoader createLoader(Context context, boolean includeAll) {
        SqlQuery query = new SqlQuery();
        if (includeAll) {
            query.appendRaw("SELECT -1 AS _id, ? AS name, '' AS color, '' AS picture_url, -1 AS sort_key");
            query.addArg(context.getString(R.string.category_all));
            if (hasTable()) {
                query.appendRaw(" UNION ALL ");
            }
        }
        if (hasTable()) {
            query.appendRaw("SELECT serial AS _id, name,"
                    + SqliteDB.selectFieldOrAlias("top_filter", "color", "''", "color") + ","
                    + SqliteDB.selectFieldOrAlias("top_filter", "picture_url", "''", "picture_url") + ","
                    + orderColumn() + " AS sort_key FROM top_filter");
        } else if (!includeAll) {
            return SqlCursorLoader.createEmpty(context);
        }
        query.appendRaw(" ORDER BY sort_key");
        return new SqlCursorLoader(context, query);
    }

    private static String orderColumn() {
        return SqliteDB.fieldExistsInDefault("top_filter", "sort_order") ? " sort_order" : " serial";
    }

    /**
     * The top filter's colour, 0 when it has none.
     */
    public int getColor() {
        ensureLoaded();
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected void load() {
        if (null == detailsQuery) {
            detailsQuery = new RowQuery("SELECT name,"
                    + SqliteDB.selectFieldOrAlias("top_filter", "color", "''", "color")
                    + " FROM top_filter WHERE serial = ?1") {
                @Override
                protected void hydrateFromCursor(DataObject obj, Cursor cursor) throws SQLException {
                    TopFilter filter = (TopFilter) obj;
                    filter.name = cursor.getString(0);
                    filter.color = cursor.getString(1);
                }
            };
        }
        if (hasTable()) {
            detailsQuery.hydrate(this);
        }
    }

    @Override
    public String getTableName() {
        return "top_filter";
    }
}
