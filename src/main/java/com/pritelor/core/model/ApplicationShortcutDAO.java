/*
 * Reads every row of the application_shortcut table into ApplicationShortcut objects, ordered by
 * sort_order, then by title ignoring case, then by serial. A null database or a missing table
 * gives an empty list instead of an error.
 */
package com.pritelor.core.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

public class ApplicationShortcutDAO {

    private final SqliteDB database;

    public ApplicationShortcutDAO(SqliteDB database) {
        this.database = database;
    }

    private SqlQuery buildQuery() {
        SqlQuery sqlQuery = new SqlQuery("SELECT ");
        sqlQuery.appendRaw("serial, ");
        sqlQuery.appendRaw("title, ");
        sqlQuery.appendRaw("subtitle, ");
        sqlQuery.appendRaw("picture_url, ");
        sqlQuery.appendRaw("link_url");

        sqlQuery.appendRaw(" FROM ");
        sqlQuery.appendRaw("application_shortcut");
        // Title ties are broken by serial, so rows with equal sort_order and title come back in a
        // fixed order.
        sqlQuery.appendRaw(" ORDER BY sort_order, title COLLATE NOCASE, serial");

        return sqlQuery;
    }

    public List<ApplicationShortcut> getShortcuts() {
        List<ApplicationShortcut> results = new ArrayList<>();

        // No database means no shortcuts; callers get an empty list, not null.
        if (database == null) {
            return results;
        }

        if (SqliteDB.tableExists(database, "application_shortcut")) {
            final SqlQuery sqlQuery = buildQuery();

            Cursor c = database.rawQueryFromBuilder(sqlQuery);
            try {
                // Column indexes are looked up once before the loop. A missing column throws here
                // and is caught below, so no rows are returned.
                final int idx_serial = c.getColumnIndexOrThrow("serial");
                final int idx_title = c.getColumnIndexOrThrow("title");
                final int idx_subtitle = c.getColumnIndexOrThrow("subtitle");
                final int idx_picture_url = c.getColumnIndexOrThrow("picture_url");
                final int idx_link_url = c.getColumnIndexOrThrow("link_url");

                while (c.moveToNext()) {
                    final long serialID = c.getLong(idx_serial);
                    final String title = c.getString(idx_title);
                    final String subtitle = c.getString(idx_subtitle);
                    final String picture_url = c.getString(idx_picture_url);
                    final String link_url = c.getString(idx_link_url);
                    results.add(new ApplicationShortcut(serialID, title, subtitle, picture_url, link_url));
                }
            } catch (Exception e) {
                Log.verbose("ApplicationShortcutDAO", "Error in getShortcuts");
            } finally {
                c.close();
            }
        }

        return results;
    }

}
