package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads in one of two modes: raw SQL with positional args when rawSql is set, or a table query
 * built from the loader's projection, selection and sort order.
 */
public class SqlCursorLoader extends CursorLoader {
	private SQLiteDatabase database;
    private String rawSql;

	private boolean distinct;
    private String limit;
    private String tableName;

	/**
	 * An observer for content changes, registered on each loaded cursor
	 */
	private final Loader<Cursor>.ForceLoadContentObserver changeObserver = new ForceLoadContentObserver();

	/**
	 * Create a query
	 *
	 * @param context
	 * @param query
	 */
	@Deprecated
	public SqlCursorLoader(Context context, SqlQuery query) {
		// Database.getSqliteDb() returns the wrapper, so this goes through the private
		// constructor, which leaves database null when there is no wrapper.
		this(context, Database.getSqliteDb(), query.getSql(), query.getArgs());
	}

	/**
	 * Create an empty cursor loader (one that returns an empty cursor)
	 * 
	 * @param context
	 * @return
	 */
	public static SqlCursorLoader createEmpty(Context context) {
		SqlQuery emptyQuery = new SqlQuery();
		// WHERE 0 is always false, so the cursor has no rows but still carries an _id column.
		emptyQuery.appendRaw("SELECT 1 AS _id WHERE 0");

		return new SqlCursorLoader(context, emptyQuery);
	}

	@Override
	public android.database.Cursor loadInBackground() {
		//Return null if we don't have an open database
		if (database == null || !database.isOpen()) {
			// Null, not an empty cursor, when there is no database or it was closed.
			return null;
		}

		android.database.Cursor cursor = null;

		if (rawSql != null) {
			try {
				cursor = database.rawQuery(rawSql, getSelectionArgs());
			} catch (Exception ex) {

				// A failing raw query is logged and yields null; errors from the table query below
				// are not caught here.
				Log.errorWithThrowable("SqlCursorLoader", "SQL ERROR", ex);
			}
		} else {
			// Query the table with the loader's projection, selection, args and sort order
			cursor = database.query(distinct, tableName, getProjection(), getSelection(),
					getSelectionArgs(), null, null, getSortOrder(), limit);
		}

		if (cursor != null) {
			// Ensure the cursor window is filled
			cursor.getCount();
			// The observer forces a reload when the cursor reports a content change.
			cursor.registerContentObserver(changeObserver);
		}

		return cursor;
	}

	/**
	 * Creates a new loader after the initial database access object has been
	 * created
	 * 
	 * @param context for the operation
	 * @param builder to create the SQL
	 * @param database to load from
     */
	public SqlCursorLoader(Context context, SqlQuery builder, SQLiteDatabase database) {
		this(context, database, builder.getSql(), builder.getArgs());
	}

	/**
	 * Creates a fresh and ready to launch cursor loader
	 * 
	 * @param context
	 * @param database
	 * @param sql
	 * @param args
	 */

	public SqlCursorLoader(Context context, SQLiteDatabase database,
			String sql, String[] args) {
		super(context);
		this.rawSql = sql;
		this.database = database;
		setSelectionArgs(args);
	}

	/**
	 * Builds a sql cursor loader from the database wrapper.
	 * 
	 * @param context
	 * @param database
	 * @param sql
	 * @param args
     */

	private SqlCursorLoader(Context context, SqliteDB database, String sql, String[] args) {
		super(context);
		if (database != null) {
			this.database = database.getDatabase();
		}
		this.rawSql = sql;
		setSelectionArgs(args);
	}

    public SqlCursorLoader(Context context, SQLiteDatabase database, String tableName, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// No Uri: the query goes straight to the database, and rawSql stays null so
		// loadInBackground takes the table path.
		super(context, null, projection, selection, selectionArgs, sortOrder);
		this.database = database;
        this.tableName = tableName;
    }
}
