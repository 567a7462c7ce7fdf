/*
 * Opens an SQLCipher database file with its stored password and wraps it as a SQLDelight-backed
 * Database named after a group. The file is deleted and InvalidDatabaseError is thrown in three
 * cases: opening fails, isValid rejects the database, or no version can be read. The inner
 * ScheduleDatabase delegates SqlDriver calls to an AndroidSqliteDriver over the same connection.
 * It reads its version from the info table.
 */
package com.pritelor.database.schedule

import com.pritelor.core.util.isValid
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFactory
import com.pritelor.database.data.DatabasePasswordStorage
import com.pritelor.database.error.InvalidDatabaseError
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class ScheduleDatabaseFactory(
  private val passwordStorage: DatabasePasswordStorage
) : DatabaseFactory {
  override fun createDatabase(group: String, file: File): Database {
    val rawDatabase = try {
      SQLiteDatabase.openDatabase(
        file.path,
        passwordStorage.getPassword(file),
        null,
        0
      )
    } catch (e: SQLiteException) {
      // Deleting before rethrowing means a file that fails to open, such as one with a wrong
      // password, is removed too.
      file.delete()
      throw InvalidDatabaseError(cause = e)
    }
    if (!rawDatabase.isValid()) {
      rawDatabase.close()
      file.delete()
      throw InvalidDatabaseError("Database is not valid")
    }
    // Construction reads currentVersion through latestVersion, so a missing version throws here,
    // and the connection is then closed and the file deleted.
    return try {
      ScheduleDatabase(group, rawDatabase)
    } catch (e: InvalidDatabaseError) {
      rawDatabase.close()
      file.delete()
      throw e
    }
  }

  /**
   * The default driver wraps the same connection, so TransacterImpl and the delegated SqlDriver
   * methods share it.
   */
  private class ScheduleDatabase(
    override val name: String,
    private val database: SQLiteDatabase,
    private val driver: SqlDriver = AndroidSqliteDriver(database)
  ) : TransacterImpl(driver), SqlDriver by driver, Database {

    override val path: String = database.path
    /**
     * Captured once at construction, unlike currentVersion, which queries on every access.
     */
    override val latestVersion: Database.Version = currentVersion

    override fun close() {
      database.close()
    }

    /**
     * Equality considers only the group name and the connection object, not path or version.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ScheduleDatabase) return false

      if (name != other.name) return false
      if (database != other.database) return false

      return true
    }

    override fun hashCode(): Int {
      var result = name.hashCode()
      result = 31 * result + database.hashCode()
      return result
    }

    /**
     * Using the raw connection as the lock means every wrapper of one connection shares it.
     */
    override val lock: Any get() = database

    override fun toString(): String {
      return "ScheduleDatabase(group='$name', version='$latestVersion')"
    }

    override val currentVersion: Database.Version get() {
      return runCatching {
          // Reads the row with serial 1; no row or a null db_version yields null, which, like any
          // query exception, becomes InvalidDatabaseError.
          executeQuery(null, "SELECT db_version FROM info WHERE serial = ?1", 1) {
            bindLong(1, 1)
          }
            .use { cursor ->
              if (cursor.next()) cursor.getLong(0)?.let { version -> ScheduleDbVersion(version) } else null
            }
        }
        .getOrElse { throw InvalidDatabaseError("Database does not have a valid version", it) }
        ?: throw InvalidDatabaseError("Database does not have a valid version")
    }
  }
}
