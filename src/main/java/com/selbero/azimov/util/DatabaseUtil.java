package com.selbero.azimov.util;

import android.database.Cursor;

import java.util.EnumSet;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Utility methods for working with the Database
 */
public class DatabaseUtil {

  /**
   * Close the given cursor quietly
   *
   * @param cursor the cursor to close
   */
  public static void closeQuietly(Cursor cursor) {
    // Null and already closed cursors are skipped.
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * Join the enums into a comma separated string.
   */
  public static String joinEnumNames(EnumSet<?> enums) {
    StringBuilder sb = new StringBuilder();
    for (Enum<?> e : enums) {
      // Uses each constant's toString, in EnumSet declaration order, with no spaces. For example
      // {A, B} gives "A,B".
      if (sb.length() > 0) sb.append(",");
      sb.append(e);
    }
    return sb.toString();
  }

  /**
   * Check if a database is open
   *
   * @param database the database to check
   * @return true if the database is open
   */
  public static boolean isOpen(SQLiteDatabase database) {
    return database != null && database.isOpen();
  }

  /**
   * Check if a table exists on a database
   *
   * @param database  the database
   * @param tableName the table name
   * @return true if the table exists
   */
  public static boolean tableExists(SQLiteDatabase database, String tableName) {
    boolean result = false;
    Cursor cursor = null;
    try {
      // The name is bound as an argument. An SQLException is logged and the method returns false.
      cursor = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] {tableName});
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          result = true;
        }
      }
    }
    catch (SQLException e) { Log.verbose("DatabaseUtil", e.getMessage()); }
    finally {
      // The cursor is closed on every path, including failure.
      DatabaseUtil.closeQuietly(cursor);
    }
    return result;
  }

}
