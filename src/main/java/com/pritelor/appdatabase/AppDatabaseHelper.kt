/*
 * Opens the app's SQLCipher-encrypted database, whose passphrase is a random UUID created once and
 * kept in secure storage. openWritableDatabase fetches that key and, if opening throws
 * SQLiteException, hands the error and a retry lambda to the migration hook. Creation builds the
 * events table, and upgrades add columns step by step up to version 4.
 */
package com.pritelor.appdatabase

import android.content.Context
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.Product
import com.pritelor.database.sqlcipher.SqlCipherMigrationHook
import com.pritelor.multievent.data.AppDatabaseEventsTable
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * Manages operations with the app database
 */
open class AppDatabaseHelper(context: Context,
    private val databaseHook: SqlCipherMigrationHook = SqlCipherMigrationHook(context, DATABASE_NAME)): SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION, databaseHook) {

  companion object {
    /**
     * Raising this triggers onUpgrade; each new step needs its own oldVersion check.
     */
    private val DATABASE_VERSION = 4
    private val DATABASE_NAME = "app.db"

    private val KEY_SQLCIPER_PASS = "APP_DB_PASS"
    private val lock = Object()
  }

  /**
   * Create or retrieve the SQLCipher pass
   */
  private fun getDbEncKey(): String {
    // The lock stops two callers from each seeing no key and storing different UUIDs.
    synchronized(lock) {
      val store = Product.getInstance().getAppComponent(SecureStorage::class.java).globalPreference

      val storedPass = store.getString2(KEY_SQLCIPER_PASS, "")
      if (storedPass.isNullOrBlank()) {
        val pass = UUID.randomUUID().toString()
        store.putString2(KEY_SQLCIPER_PASS, pass)
        return pass
      }

      return storedPass
    }
  }

  fun openWritableDatabase(): SQLiteDatabase {
    return try {
      getWritableDatabase(getDbEncKey())
    } catch (sqLiteException: SQLiteException) {
      databaseHook.recoverWritableDatabase(sqLiteException, { getWritableDatabase(getDbEncKey()) })
    }
  }

  override fun onCreate(db: SQLiteDatabase) {
    // Create the events table
    db.execSQL(AppDatabaseEventsTable.CREATE_TABLE)
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    // These are separate ifs, not else-ifs, so a version 1 database gets all three columns in
    // order.
    if (oldVersion < 2) {
      db.execSQL("ALTER TABLE " + AppDatabaseEventsTable.TABLE_NAME + " ADD COLUMN private_code TEXT")
    }

    if (oldVersion < 3) {
      db.execSQL("ALTER TABLE " + AppDatabaseEventsTable.TABLE_NAME + " ADD COLUMN private_codes TEXT")
    }

    if (oldVersion < 4) {
      db.execSQL("ALTER TABLE " + AppDatabaseEventsTable.TABLE_NAME + " ADD COLUMN min_app_version TEXT")
    }
  }
}
