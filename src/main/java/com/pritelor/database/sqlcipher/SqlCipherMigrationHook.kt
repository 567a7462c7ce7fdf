package com.pritelor.database.sqlcipher

import android.content.Context

import java.io.File

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SQLiteException

class SqlCipherMigrationHook(context: Context, databaseName: String) : SQLiteDatabaseHook {

    private val databaseFile: File = context.getDatabasePath(databaseName)
        .path
        .let(::File)

    /**
     * Captured at construction, so a file created later still counts as absent.
     */
    private val databaseExists = databaseFile.exists()
    private var migrating = false

    override fun preKey(database: SQLiteDatabase) = Unit

    override fun postKey(database: SQLiteDatabase) {
        if (migrating) {
            database.rawQuery("PRAGMA cipher_migrate;", emptyArray()).use { cursor ->
                if (!cursor.moveToFirst() || cursor.getInt(0) != 0) {
                    throw SQLiteException("Cipher migration failed")
                }
            }
        }
    }

    fun recoverWritableDatabase(
        e: SQLiteException,
        getWritableDatabase: () -> SQLiteDatabase
    ): SQLiteDatabase {
        if (!databaseExists) {
            throw e
        }

        return try {
            migrating = true
            getWritableDatabase()
        } catch (recoveryException: SQLiteException) {
            // A second open is tried only after the file was removed; otherwise the retry's
            // exception propagates.
            if (!databaseFile.delete()) {
                throw recoveryException
            }
            getWritableDatabase()
        }
    }
}
