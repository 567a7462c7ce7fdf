package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Generic database table with '<b>key-value</b>' schema, i.e. every table
 * that contains a pair of columns, where the first column, is an <i>index
 * column</i>, used for <i>queries</i>, and the second is a <i>value
 * column</i>.
 * <p/>
 * This class is useful for accessing such a table in an optimized manner, by
 * serving queries from a memory cache, that is populated once, and then
 * updated on-demand data changes in the database, thereafter.
 */
public class KeyValueDbTable
{
    /** Memory cache of key-value pairs. */
    private final HashMap<String, String> cache = new HashMap<String, String>();

    /** The database. */
    private final SQLiteDatabase database;

    /** The table name. */
    private final String         tableName;

    /** The <i>key column</i> name. */
    private final String         keyColumn;

    /** The <i>value column</i> name. */
    private final String         valueColumn;

    /** Fall back <i>value column</i> name. */
    private final String         fallbackValueColumn;

    /**
     * Create a database accessor based on a specific database, table and
     * primary and secondary column names.
     * 
     * @param database
     *            the database to query
     * @param tableName
     *            the table name
     * @param keyColumn
     *            the <i>key column</i> name
     * @param valueColumn
     *            the <i>value column</i> name
     * @param fallbackValueColumn
     *            optional, <i>fall back</i> <i>value column</i> name
     */
    public KeyValueDbTable(SQLiteDatabase database, String tableName,
            String keyColumn, String valueColumn, String fallbackValueColumn)
    {
        this.database = database;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.fallbackValueColumn = fallbackValueColumn;
        // Each instance has its own cache of its own database's table, so one still read while
        // the next event's table is built does not refill it with the previous event's values.
        rebuildMemoryCache();
    }

    /**
     * Load a blob from the table
     * 
     * @param key
     *            the key to lookup
     * @return the content of the blob or an empty byte array
     * @throws KeyNotFoundException
     *             if no row matches the key or the query fails
     */
    public byte[] getBlobValue(String key) throws KeyNotFoundException
    {
        if (database == null || !database.isOpen())
        {
            // The database is not open
            return new byte[] {};
        }

        Cursor valueCursor = null;
        try
        {
            // SQLite LIKE compares ASCII letters without regard to case, and any % or _ in the key
            // acts as a wildcard. The "1" limit returns at most one row.
            valueCursor = database.query(tableName, new String[] { valueColumn, fallbackValueColumn }, keyColumn
                    + " LIKE ?", new String[] { key }, null, null, null, "1");
            if (valueCursor != null)
            {
                if (valueCursor.getCount() > 0 && valueCursor.moveToFirst())
                {
                    byte[] value = valueCursor.getBlob(0);
                    // A null or zero-length blob falls back to the second column. That value is
                    // returned as is and may itself be null.
                    if (value == null || value.length == 0)
                    {
                        // Use fallback value column instead
                        value = valueCursor.getBlob(1);
                    }

                    return value;
                }
            }
        }
        catch (SQLiteException e)
        {
            throw new KeyNotFoundException(e);
        }
        finally
        {
            DatabaseUtil.closeQuietly(valueCursor);
        }
        // Reached when the query returns no cursor or no rows.
        throw new KeyNotFoundException("No blob value for: " + key);
    }

    /**
     * Resolve a value from key, and return it quickly
     * 
     * @param key
     *            the key to lookup
     * @return the resolved value
     * @throws KeyNotFoundException
     *             if the key is null or no value is cached for it
     */
    public String getCachedValue(String key) throws KeyNotFoundException
    {
        if (key == null)
        {
            throw new KeyNotFoundException();
        }
        final HashMap<String, String> cached = cache;
        // This is the same map, so a rebuild fills it in place and the later lookups see
        // the new entries. While the table is empty, every call runs a full rebuild.
        if (cached == null || cached.isEmpty())
        {
            // Repopulate memory cache
            rebuildMemoryCache();
        }

        // This normalisation must match the one in rebuildMemoryCache, so " Foo " finds "foo".
        // Locale.US keeps case mapping independent of the device locale.
        key = key.trim().toLowerCase(Locale.US);
        // A key can be stored with a null value when both value columns are empty. That case
        // returns null instead of throwing.
        if (cached.containsKey(key))
        {
            return cached.get(key);
        }
        throw new KeyNotFoundException("No cached value for: " + key);
    }

    /**
     * Tells if the database is open.
     * 
     * @return true if the database is open
     */
    public boolean isDatabaseOpen()
    {
        return (database != null && database.isOpen());
    }

    /**
     * Activate caching of all key-value pairs from the table, to quickly respond to lookup requests via, api {@link #getCachedValue(String)}.
     * This reset the current cache, and repopulate it.
     */
    public void rebuildMemoryCache()
    {
        if (database == null || !database.isOpen())
        {
            // The database is not open
            return;
        }

        if (!SqliteDB.tableExists(new SqliteDB(database), tableName))
        {
            return;
        }

        // The cache is cleared only after the checks pass. With a closed database or a missing
        // table, the previous entries stay.
        cache.clear();
        Cursor cursor = null;
        try
        {
            cursor = database.query(tableName, new String[] { keyColumn, valueColumn, fallbackValueColumn }, null,
                    null, null, null, null);
            while (cursor.moveToNext())
            {
                // Each row has its own try, so a failing row is logged and skipped and the rest
                // still load.
                try
                {

                    final String key = cursor.getString(0);
                    // Rows with an empty key are skipped. When two keys normalise to the same
                    // string, the later row replaces the earlier one.
                    if (Util.isNotEmpty(key))
                    {
                        // Add a mapping between key and value
                        final String normalizedKey = key.trim().toLowerCase(Locale.US);

                        final int cursorType = cursor.getType(1);
                        // A blob is not cached as content, only as a presence flag string, and its
                        // fallback column is never read. getBlobValue fetches the bytes.
                        if (cursorType == Cursor.FIELD_TYPE_BLOB)
                        {
                            String value = String.valueOf(!cursor.isNull(1));
                            cache.put(normalizedKey, value);
                            continue;
                        }

                        String value = cursor.getString(1);
                        if (value == null || value.length() == 0)
                        {
                            // Fall back to the secondary value column
                            value = cursor.getString(2);
                        }
                        cache.put(normalizedKey, value);
                    }
                }
                catch (Exception error)
                {
                    Log.errorWithThrowable("KeyValueDbTable", "rebuildMemoryCache()", error);
                }
            }
        }
        finally
        {
            DatabaseUtil.closeQuietly(cursor);
        }
    }

    public static class KeyNotFoundException extends Exception
    {
        KeyNotFoundException()
        {
            super();
        }

        KeyNotFoundException(Throwable cause)
        {
            super(cause);
        }

        KeyNotFoundException(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
