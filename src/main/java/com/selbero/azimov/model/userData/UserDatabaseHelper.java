/*
 * Creates, upgrades and opens the encrypted per-user database at schema version 35, with a
 * migration hook that gets the first chance to recover when opening fails. On an upgrade from
 * below version 34, every table is dropped and the full schema is rebuilt. An upgrade from version
 * 34 only runs the meeting migration statements. Separately, createOrUpgradeTable records the
 * name, implementing class and version of each pluggable table in user_table_info, and uses that
 * record to decide whether to create the table, upgrade it or leave it alone.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.sqlcipher.SqlCipherMigrationHook;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The sqlite database helper
 */
class UserDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Kept so that the open overrides can pass failed opens to the same hook the parent helper was
   * built with.
   */
  private final SqlCipherMigrationHook migrationHook;

  UserDatabaseHelper(final String databaseName) {
    // Builds the hook from the same database name, so the hook and the helper refer to the same
    // database file.
    this(databaseName, new SqlCipherMigrationHook(Controller.getAppContext(), databaseName));
  }

  UserDatabaseHelper(final String databaseName, final SqlCipherMigrationHook migrationHook) {
    // The null argument is the cursor factory, 35 is the schema version that drives onCreate and
    // onUpgrade, and the hook is handed to the parent helper.
    super(
      Controller.getAppContext(),
      databaseName,
      null,
      35,
      migrationHook
    );
    this.migrationHook = migrationHook;
  }

  /**
   * Lists table names from sqlite_master and drops each one inside a single transaction. If any
   * drop fails, the error is logged and rethrown without marking the transaction successful, so
   * every drop made so far is rolled back.
   */
  private void dropAllTables(final SQLiteDatabase db) {
    final SqlQuery.Builder builder = new SqlQuery.Builder();
    // Indexes and triggers report the table they belong to in tbl_name, so DISTINCT collapses them
    // to one row per table.
    builder.setDistinct(true);
    builder.setColumns(new String[]{"tbl_name"});
    builder.setTable("sqlite_master");
    final SqlQuery query = builder.build();
    final Cursor cursor = db.rawQuery(query.getSql(), query.getArgs());
    db.beginTransaction();
    try {
      while (cursor.moveToNext()) {
        final String tableName = cursor.getString(0);
        // Names starting with sqlite_ are SQLite's own tables, such as the AUTOINCREMENT counter
        // table, and SQLite refuses to drop them.
        if (tableName.startsWith("sqlite_")) {
          continue;
        }
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
      }
      db.setTransactionSuccessful();
    } catch (SQLException ex) {
      Log.warn("UserDatabaseHelper", "Error dropping tables: " + ex.getMessage());
      throw ex;
    }
    finally {
      // Runs even when a drop fails, so the transaction is always ended and the cursor is released
      // on every path.
      db.endTransaction();
      DatabaseUtil.closeQuietly(cursor);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A database below version 34 loses all its data and gets a fresh schema. Only version 34
    // takes the incremental meeting migration, so a jump from 34 to 35 keeps existing rows.
    if (oldVersion < 34) {
      upgradeDatabase(db, oldVersion, newVersion);
    } else if (oldVersion < 35) {
      for (String query : Meeting.migrationStatements) {
        db.execSQL(query);
      }
    }
  }

  @Override
  public synchronized SQLiteDatabase getReadableDatabase(final String password) {
    // A null password is passed on as a null char array instead of causing an exception in
    // toCharArray.
    return getReadableDatabase(password == null ? null : password.toCharArray());
  }

  @Override
  public synchronized SQLiteDatabase getReadableDatabase(final char[] password) {
    try {
      // If the normal open throws, the exception goes to the migration hook with a callback that
      // opens a writable database, so even a read request can recover through a writable open.
      // What the hook then does is decided by the hook.
      return super.getReadableDatabase(password);
    } catch (SQLiteException ex) {
      // The callback calls the parent implementation through openWritableDatabase rather than this
      // class's override. That stops a second failure from landing back in this catch and calling
      // the hook again recursively.
      return migrationHook.recoverWritableDatabase(ex, () -> openWritableDatabase(password));
    }
  }

  @Override
  public synchronized SQLiteDatabase getWritableDatabase(final String password) {
    return getWritableDatabase(password == null ? null : password.toCharArray());
  }

  @Override
  public synchronized SQLiteDatabase getWritableDatabase(final char[] password) {
    try {
      return super.getWritableDatabase(password);
    } catch (SQLiteException ex) {
      // Like the read path, this retries through a private method that calls the parent directly.
      // A failed retry therefore propagates instead of re-entering the hook.
      return migrationHook.recoverWritableDatabase(ex, () -> retryWritableDatabase(password));
    }
  }

  /**
   * Calls the parent's getWritableDatabase directly, skipping this class's recovering override. It
   * is meant for use as the hook callback only.
   */
  private SQLiteDatabase openWritableDatabase(final char[] password) {
    return super.getWritableDatabase(password);
  }

  private SQLiteDatabase retryWritableDatabase(final char[] password) {
    return super.getWritableDatabase(password);
  }

  /**
   * Builds the whole fixed schema on a fresh or wiped database. The statements run one after
   * another with no transaction of their own, and table names must not clash because no statement
   * uses IF NOT EXISTS.
   */
  private void createTables(SQLiteDatabase db) {
    //create event favorites db
    db.execSQL("CREATE TABLE EventFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " serial INTEGER UNIQUE, pid TEXT, reminder INTEGER DEFAULT(0), title TEXT, subtitle TEXT,"
            + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, calendar_event_id INTEGER DEFAULT(0),"
            + " calendar_id INTEGER DEFAULT(0), active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0),"
            + " synchronised_ext INTEGER DEFAULT(0) );");
    // This table has a column named synchronised_ext, while VenueFavorites below uses
    // synchronisedext. Queries against each table must use that table's own spelling.
    db.execSQL("CREATE TABLE IndexFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
            + " active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
    //table for venues
    db.execSQL("CREATE TABLE VenueFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT,"
            + " name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1),"
            + " synchronised INTEGER DEFAULT(0), synchronisedext INTEGER DEFAULT(0) );");
    //table for notes
    db.execSQL("CREATE TABLE NoteFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT,"
            + " type TEXT, note TEXT, rating FLOAT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
            + " active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0) );");
    //table for attendee bookmark
    db.execSQL("CREATE TABLE AttendeeFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT,"
            + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0),"
            + " synchronised_ext INTEGER DEFAULT(0) );");
    //table for pending feedback answers
    db.execSQL("CREATE TABLE FeedbackAnswers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, event_Serial TEXT, type TEXT,"
            + " set_id INTEGER, question_serial INTEGER, ANSWER TEXT,"
            + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
    //table for direct messages
    db.execSQL("CREATE TABLE DirectMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other_attendee_serial INTEGER, sent INTEGER,"
            + " pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0),"
            + " read INTEGER DEFAULT(0), uuid TEXT UNIQUE  );");
    //table for LiveStream messages
    db.execSQL(SessionLiveStreamMessages.createTableSql);
    //Table for Live Polls
    db.execSQL("CREATE TABLE SessionLivePolls ( _id INTEGER PRIMARY KEY, session_id TEXT, pid TEXT, question TEXT, type TEXT,"
            + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, options TEXT, results TEXT, num_users INTEGER, answers TEXT,"
            +" answers_sent INTEGER DEFAULT(0), time_open TIMESTAMP, time_close TIMESTAMP, active INTEGER DEFAULT(1),"
            + " group_id INTEGER, chart_type TEXT, pvalue TEXT );");
    //Table for Game User actions
    db.execSQL("CREATE TABLE GameUserAction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, action_type TEXT,"
            + " ref TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");
    //Table for auxiliary attendee data
    db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT,"
            + " serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT,"
            + " grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
    //table for sync_tags
    db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
    //table for storing attendee sync times
    db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");

    //table for meetings
    db.execSQL(Meeting.createTableSql);

    //tables for social wall
    db.execSQL("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT DEFAULT NULL, "
        + "author_id TEXT, date DATETIME, like_count INTEGER, comment_count INTEGER, large_image_url TEXT, "
        + "small_image_url TEXT, image_path TEXT, anonymous INTEGER, visible INTEGER, message TEXT )");
    db.execSQL("CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY  NOT NULL,synced INTEGER DEFAULT (0) )");
    db.execSQL("CREATE TABLE user_likes (message_uuid TEXT PRIMARY KEY  NOT NULL , value INTEGER, synced INTEGER DEFAULT (0))");
    db.execSQL("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , attendee_uuid TEXT,user_name TEXT, PRIMARY KEY (message_uuid,attendee_uuid))");
    db.execSQL("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT, message TEXT, status TEXT,"
        + " attendee_id INTEGER, anonymous INTEGER, visible INTEGER, synced INTEGER, date DATETIME)");

    //table for storing attendee meeting links
    db.execSQL("CREATE TABLE meeting_attendee_links (meeting_serial integer NOT NULL, attendee_serial integer NOT NULL, PRIMARY KEY (attendee_serial,meeting_serial))");

    db.execSQL(MeetingAttendee.createTableSql);

    //table for the proximity beacons
    db.execSQL("CREATE TABLE FootFallTracking ( uuid TEXT PRIMARY KEY, pid TEXT, lat DOUBLE, lng DOUBLE, level INTEGER,"
            + " rssi INTEGER, beacon_major TEXT, timestamp TIMESTAMP  );");

    //tables for the hash tags associated to messages
    db.execSQL("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, message_id text, PRIMARY KEY (hash_tag_id,message_id))");
    db.execSQL("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, hash_tag text UNIQUE)");
    db.execSQL("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, synced INTEGER DEFAULT (0) )");

    db.execSQL(Meeting.createExtraTableSql);
    // Creates the pluggable-table registry empty, with the same layout createOrUpgradeTable uses.
    // The first createOrUpgradeTable call for each pluggable table therefore finds no record and
    // takes the drop-and-create path.
    db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
  }

  private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Logs at debug level only, because the destructive rebuild is the expected path for any
    // version below 34.
    Log.debug(
          "UserDatabaseHelper",
          "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data"

        );
    // The drop must come first because createTables uses plain CREATE TABLE, which would fail on
    // any table that still exists.
    dropAllTables(db);
    createTables(db);
  }

  /**
   * Updates a single table
   */
   void createOrUpgradeTable(final SQLiteDatabase db, final UserSqlTable userTable) {
    // The registry maps each pluggable table's name to the class that owns it and the schema
    // version last applied to it.
    final String tableInfo = "user_table_info";
    Cursor cursor = null;

    // Creates the registry for databases built before it existed. A failure here is only logged,
    // and the registry query further down then fails and is logged in the same way.
    if (!UserData.tableExists(db, tableInfo)) {
      try {
        db.execSQL(
          "CREATE TABLE " + tableInfo + " ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );"
        );
      } catch (SQLException ex){
        Log.debugWithThrowable("UserDatabaseHelper", "updateDB", ex);
      }
    }

    final String name = userTable.getTableName();
    final int version = userTable.getVersion();
    // The fully qualified class name identifies the table's owner, so two different
    // implementations that share one table name are detected.
    final String clazz = userTable.getClass().getName();

    db.beginTransaction();
    try {
      final String [] columnsToQuery = new String [] {"version", "class" };
      final String [] where = new String [] {name};
      final ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("version", version);
      values.put("class", clazz);

      // if a previous record exists fetch it and check
      // the class type
      cursor = db.query(tableInfo, columnsToQuery,
        "name = ? ", where, null, null, null);

      // With no record, the table is treated as unknown and rebuilt. With a record, the stored
      // class must match before any upgrade is considered.
      if (cursor != null && cursor.moveToFirst()) {
        // get the version and class name
        final int v = cursor.getInt(0);
        final String c = cursor.getString(1);

        // c can be null if the stored class is null, and then equals returns false and the table
        // is reported as a conflict.
        if (clazz.equals(c)) {
          // check if the version has been updated
          if (v < version) {
            final List<String> statements = userTable.getUpgradeSql(v);
            if (statements != null) {
              for (final String sql : statements) {
                // Null or empty entries in the upgrade list are skipped instead of being passed to
                // execSQL.
                if (!TextUtils.isEmpty(sql)) {
                  db.execSQL(sql);
                }
              }
            }
            db.update(
                    tableInfo, values, "name = ? ", where
            );
          }
        } else {
          // Thrown inside the try, so the catch below logs it as a warning. Because the
          // transaction is never marked successful, nothing is changed, and the caller sees no
          // exception.
          throw new SQLException(name + " already exists and belongs to " + c);
        }
      } else {
        // just drop and recreate
        db.execSQL("DROP TABLE IF EXISTS " + name);
        db.execSQL(userTable.getCreateSql());
        db.insert(tableInfo, null, values);
      }
      // Marked successful only after every step has passed, so any SQLException rolls back the
      // upgrade statements and the registry change together.
      db.setTransactionSuccessful();
    } catch (SQLException ex) {
      Log.warn("UserDatabaseHelper", "Error creating table " + name + ": " + ex.getMessage());
    } finally {
      db.endTransaction();
      DatabaseUtil.closeQuietly(cursor);
    }
  }
}
