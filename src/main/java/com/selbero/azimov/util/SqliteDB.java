package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PrefsCache;

import java.util.Date;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * A wrapper around the SQLCipher database
 */
public class SqliteDB {
	/**
	 * Convenience method that gets a string or a default string if it is null
	 * or empty
	 * 
	 * @param cursor
	 * @param colIndex
	 * @param defValue
	 * @return
	 */
	public static String getStringOr(Cursor cursor, int colIndex,
			String defValue) {
		String colValue = cursor.getString(colIndex);
		// An empty string counts as missing and yields the default, just like null.
		if (colValue != null && !colValue.equals("")) {
			return colValue;
		}

		return defValue;
	}

	/**
	 * Whether a table exists or not in the given database
	 * 
	 * @param database
	 * @param tableName
	 * @return
	 */
	public static boolean tableExists(SqliteDB database, String tableName) {
		boolean exists = false;

		// The name is bound as an argument; any returned row means the table exists.
		String sql = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
		Cursor c = database.rawQueryArgs(sql, new String[] { tableName });

		if (c != null) {
			if (c.getCount() > 0) {
				exists = true;
			}

			c.close();
		}

		return exists;
	}

	/**
	 * Whether a table exists or not in the given database, cached in the preferences
	 * 
	 * @param database
	 * @param tableName
	 * @return
	 */
	@Deprecated
	public static boolean tableExistsCached(SqliteDB database, String tableName) {
		// Returns false without touching the cache when database is null.
		boolean exists = false;

		// Cache this into the preferences cache as this is fairly expensive to check
		String cacheKey = "tableExists_" + tableName;

		PrefsCache cache = PrefsCache.getInstance();
		// Not in the cache, manually work it out
		if (database != null) {
			// Once stored, the answer is never recomputed, so a table created or dropped later
			// goes unnoticed while the entry exists.
			if (!cache.contains(cacheKey)) {
				String sql = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
				Cursor c = database.rawQueryArgs(sql, new String[] { tableName });

				if (c != null) {
					if (c.getCount() > 0) {
						exists = true;
					}

					c.close();
				}
				cache.putBoolean(cacheKey, exists);
			} else {
				exists = cache.getBoolean(cacheKey, false);
			}
		}

		return exists;
	}

	// Native database object
	private SQLiteDatabase database;

	// Whether we own the database and close it on finalize
	private boolean ownsDatabase;

	/**
	 * Ensures that we have a database to work with
	 */
	private void ensureDatabase() {
		// Fails fast with a message instead of a bare NullPointerException deeper in the call.
		Objects.requireNonNull(database, "SqliteDB does not have a database");
	}

	/**
	 * Formats a date for storage in the database
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		return DateUtil.formatUtcDateTime(date);
	}

	/**
	 * Get a Date object null-safely from column index i
	 * 
	 * @param cursor
	 * @param i
	 * @return
	 */
	public static Date getDate(Cursor cursor, int i) {
		// A NULL column gives a null Date rather than a parse error.
		if (cursor.isNull(i)) {
			return null;
		}
		// Otherwise get the string and parse it
		String dateStr = cursor.getString(i);

		// If there is a T in the middle, use a more robust parse. Otherwise
		// fall into a typical parse
		int colonIndexT = 10;

		// Index 10 is where the 'T' of an ISO 8601 value such as yyyy-MM-ddTHH:mm:ss falls; at
		// least one character must follow it.
		if (dateStr.length() > colonIndexT + 1
				&& dateStr.charAt(colonIndexT) == 'T') {
			return DateUtil.parseIso8601(dateStr);
		}

		return DateUtil.parseUtcDateTime(dateStr);
	}

	/**
	 * Returns a double value from a cursor, or null if the column is null
	 * 
	 */
	public static Double getDouble(Cursor cursor, int index) {
		if (cursor.isNull(index)) {
			return null;
		}

		return cursor.getDouble(index);
	}

	/**
	 * Checks if a field exists in a table in the given database
	 * 
	 * @param database
	 * @param tableName
	 * @param fieldName
	 * @return whether the field exists
	 */
	public static boolean fieldExists(SqliteDB database, String tableName,
			String fieldName) {
		// For table t and field c the key is "fieldExists_t.c"; only a true answer is cached,
		// with no expiry.
		String cacheKey = String.format("fieldExists_%s.%s", tableName,
				fieldName);

		PrefsCache cache = PrefsCache.getInstance();

		boolean fieldExists = false;

		// Check if we have a record in the cache
		if (!cache.getBoolean(cacheKey, false)) {
			// LIMIT 0,1 reads at most one row; only whether the statement runs matters.
			String sql = "SELECT " + fieldName + " FROM " + tableName
					+ " LIMIT 0,1";
			// Now run our SQL and see if it throws
			Cursor c = null;

			try {
				c = database.rawQuery(sql);

				// Reached only if the statement compiled and ran, so the column exists.
				fieldExists = true;
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				// DO nothing - we just want to check if the query
				// throws an error
			}

			// Only a successful check is cached; any failure is checked again next time.
			if (fieldExists) {
				cache.putBoolean(cacheKey, fieldExists);
			}
		} else {
			fieldExists = cache.getBoolean(cacheKey, false);
		}

		return fieldExists;
	}

	/**
	 * Checks if a particular data field exists in a table - using the default database
	 * 
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	public static boolean fieldExistsInDefault(String tableName, String fieldName) {
		return fieldExists(Database.getSqliteDb(), tableName, fieldName);
	}

	/**
	 * Selects the sql for the given field. Checks if the field is in the data, if not,
	 * then alias the sql expression to the field name.
	 *
	 * @param tableName
	 * @param fieldName
	 * @param sqlExpression
	 * @param sqlFieldName
	 * @return
     */
	public static String selectFieldOrAlias(String tableName, String fieldName, String sqlExpression, String sqlFieldName) {
		// The leading space lets the result be appended directly. Example: ("t", "score", "0",
		// "t.score") gives " t.score" when the column exists, else " 0 AS score".
		if (fieldExistsInDefault(tableName, fieldName)) {
			return " " + sqlFieldName;
		} else {
			return " " + sqlExpression + " AS " + fieldName;
		}
	}

	/**
	 * Generates a placeholder string set for prepared statements
	 * 
	 * @param count
	 * @return
	 */
	public static String placeholders(int count) {
		// placeholders(3) gives "?,?,?"; zero or a negative count gives an empty string.
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (sql.length() == 0) {
				sql.append("?");
			} else {
				sql.append(",?");
			}
		}

		return sql.toString();
	}

	/**
	 * Gets an integer from the cursor, falling back to parsing a string and
	 * to zero on failure
	 * 
	 * @param cursor
	 * @param index
	 * @return
	 */
	public static int getInt(Cursor cursor, int index) {
		// NULL maps to 0, the same as unparseable text, so callers cannot tell them apart.
		if (cursor.isNull(index)) {
			return 0;
		}
		// Just return the result
		try {
			// Only SQLiteException from this call falls back to parsing the string value; other
			// exceptions propagate.
			return cursor.getInt(index);
		} catch (SQLiteException ex) {
			// Try to convert it from a string, which will fall back to zero
			try {
				String strValue = cursor.getString(index);

				if (strValue != null) {
					return Integer.parseInt(strValue);
				}

			} catch (NumberFormatException ex2) {
				return 0;
			}
		}

		// Reached when the string value is null.
		return 0;
	}

	/**
	 * Creates a wrapper around the existing database
	 * 
	 * @param sqlDatabase
	 */
	public SqliteDB(SQLiteDatabase sqlDatabase) {
		// this() loads the SQLCipher libraries first; ownsDatabase stays false, so finalize leaves
		// this database open.
		this();
		database = sqlDatabase;
	}

	/**
	 * Loads the SQLCipher native libraries
	 * 
	 */
	private SqliteDB() {
		// Needs Controller.getAppContext() to be available before any wrapper is created.
		SQLiteDatabase.loadLibs(Controller.getAppContext());
	}

	/**
	 * Mark the current transaction successful
	 */
	public void markTransactionSuccessful() {
		ensureDatabase();
		database.setTransactionSuccessful();
	}

	/**
	 * Calls the interface to begin a new transaction
	 * 
	 */
	public void beginTransaction() {
		ensureDatabase();
		database.beginTransaction();
	}

	/**
	 * Count the number of rows in the given table
	 * 
	 * @param tableName
	 * @return
	 */
	public int count(String tableName) {
		int result = 0;

		// The table name is concatenated, not bound, so it must be a valid SQL identifier.
		String runQuery = "SELECT COUNT(*) FROM " + tableName;

		try (Cursor cursor = rawQuery(runQuery)) {
			// Move to first and check the result
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Throwable ex) {
			// Errors are logged and 0 is returned, the same as for an empty table.
			Log.errorWithThrowable(getClass().getName(), "count: " + tableName,
					ex);
		}

		return result;
	}

	/**
	 * Finalize method that will close the database if it is owned by this
	 * class
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only a database this wrapper owns is closed, and only if it is still open.
		if (ownsDatabase) {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Ends the current transaction
	 */
	public void endTransaction() {
		ensureDatabase();
		database.endTransaction();
	}

	/**
	 * Execute an SQL statement
	 * 
	 * @param sql
	 */
	public void execSql(String sql) {
		ensureDatabase();
		database.execSQL(sql);
	}

	/**
	 * Query the database for a blob
	 * 
	 * @param tableName
	 * @param column
	 * @param where
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param order
	 * @return
	 */
	public byte[] queryBlob(String tableName, String column, String where,
			String[] whereArgs, String groupBy, String having, String order) {
		byte[] result = null;

		try (Cursor cursor = queryTable(tableName, new String[] { column },
				where, whereArgs, groupBy, having, order)) {
			if (cursor.moveToFirst()) {
				result = cursor.getBlob(0);
			}
		} catch (Throwable ex) {
			// Ignore and return what was read
		}

		// Null when there is no row or the query failed.
		return result;
	}

	/**
	 * Query integer shortcut to the main query engine
	 * 
	 * @param tableName
	 * @param column
	 * @param where
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param order
	 * @param defValue
	 * @return
	 */
	public Integer queryInteger(String tableName, String column, String where,
			String[] whereArgs, String groupBy, String having, String order,
			Integer defValue) {
		// defValue is returned when there is no row or anything throws.
		Integer result = defValue;

		Cursor cursor = null;

		try {
			cursor = queryTable(tableName, new String[] { column }, where,
					whereArgs, groupBy, having, order);

			// Move to first and check the result
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}

		} catch (Throwable ex) {
			// Ignore - return default value
			result = defValue;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Query the database for a long result
	 * 
	 * @param tableName
	 * @param column
	 * @param where
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param sortBy
	 * @param defaultVal
	 * @return
	 */
	public long queryLong(String tableName, String column, String where,
			String[] whereArgs, String groupBy, String having, String sortBy,
			long defaultVal) {
		long result = defaultVal;

		try (Cursor cursor = queryTable(tableName, new String[] { column },
				where, whereArgs, groupBy, having, sortBy)) {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
		} catch (Throwable ex) {
			// Do nothing
		}

		return result;
	}

	/**
	 * Gets the native SQL database in its raw form
	 * 
	 * @return
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Returns a string result or null if there isn't one
	 * 
	 * @param query to run
	 * @return
	 */
	public String queryString(SqlQuery query) {
		String result = null;

		Cursor cursor = null;
		// Failures, including a missing database, are logged at debug level and give null.
		try {
			cursor = rawQueryFromBuilder(query);

			// Move to first and check the result, ignoring the case where we don't have a
			// result
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Throwable ex) {
			Log.debugWithThrowable(getClass().getName(), "getString", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Gets a single string result from a raw query. If no value then returns null
	 *
	 * @param sql
	 * @return
	 */
	public String rawString(String sql) {
		String result = null;

		Cursor cursor = null;
		try {
			cursor = rawQuery(sql);

			// Move to first and check the result, ignoring the case where we don't have a
			// result
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Throwable ex) {
			Log.debugWithThrowable(getClass().getName(), "getString", ex);
		} finally {
			DatabaseUtil.closeQuietly(cursor);
		}
		return result;
	}

	/**
	 * Query a table and return a string value with the given string default
	 * 
	 * @param tableName
	 * @param column
	 * @param where
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param defValue
	 * @return
	 */
	public String queryStringOr(String tableName, String column, String where,
			String[] whereArgs, String groupBy, String having, String orderBy,
			String defValue) {
		// Any exception is swallowed and defValue returned.
		String result = defValue;

		try (Cursor c = queryTable(tableName, new String[] { column }, where,
				whereArgs, groupBy, having, orderBy)) {
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (Throwable ex) {
			// Bury any exceptions and return the appropriate default
		}

		return result;
	}

	/**
	 * Returns a double result or null if there isn't one
	 * 
	 * @param query
	 * @return
	 */
	public Double queryDouble(String query) {
		Double result = null;

		Cursor cursor = null;
		try {
			cursor = rawQuery(query);

			// Move to first and check the result, ignoring the case where we don't have a
			// result
			if (cursor.moveToFirst()) {
				// getDouble keeps SQL NULL as a null Double rather than 0.
				result = getDouble(cursor, 0);
			}
		} catch (Throwable ex) {
			Log.debugWithThrowable(getClass().getName(), "get_double", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a pre-compiled statement for the database
	 * 
	 * @param statement
	 * @return
	 * @throws SQLException
	 */
	public SQLiteStatement compileStatement(String statement)
			throws SQLException {
		return database.compileStatement(statement);
	}

	/**
	 * Returns a cursor resulting from a query
	 * 
	 * @param builder
	 * @return
	 */
	public Cursor rawQueryFromBuilder(SqlQuery builder) {
		ensureDatabase();
		return database.rawQuery(builder.getSql(), builder.getArgs());
	}

	/**
	 * Returns a cursor resulting from a query
	 * 
	 * @param query
	 * @return
	 */
	public Cursor rawQuery(String query) throws SQLException {
		ensureDatabase();
		// No bound args, so the query must contain no ? markers.
		return database.rawQuery(query, null);
	}

	/**
	 * Simple raw query with arguments
	 * 
	 * @param sql
	 * @param args
	 * @return
	 * @throws SQLException
	 */
	public Cursor rawQueryArgs(String sql, String[] args)
			throws SQLException {
		ensureDatabase();
		return database.rawQuery(sql, args);
	}

	/**
	 * Convenience method that queries a table of the database
	 * 
	 * @param tableName
	 * @param columns
	 * @param whereClause
	 * @param args
	 * @param groupBy
	 * @param having
	 * @param order
	 * @return
	 */
	public Cursor queryTable(String tableName, String[] columns,
			String whereClause, String[] args, String groupBy, String having,
			String order) {
		ensureDatabase();

		return database.query(tableName, columns, whereClause, args, groupBy,
				having, order);
	}
}
