package com.pritelor.core.util

import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import com.selbero.azimov.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * Whether the database can be read and passes SQLite's quick integrity check
 */
fun SupportSQLiteDatabase.isValid(): Boolean {
    val master: Cursor
    try {
        // If even the schema table cannot be read, the file is unusable and no integrity check
        // runs.
        master = this.query("SELECT * FROM sqlite_master")
    } catch (throwable: Throwable) {
        return false
    }

    var quickCheck: Cursor? = null
    return try {
        quickCheck = this.query("PRAGMA QUICK_CHECK", arrayOf())
        quickCheck.moveToFirst()
        // Needs QUICK_CHECK's first row to be "ok" and at least one schema entry; an empty
        // database counts as invalid.
        TextUtils.equals(quickCheck.getString(0), "ok") && master.moveToFirst()
    } catch (throwable: Throwable) {
        false
    } finally {
        master.close()
        quickCheck?.close()
    }
}

/**
 * Runs the given [SqlQuery] as a raw query
 */
fun SQLiteDatabase.query(query: SqlQuery): Cursor {
    return this.rawQuery(query.sql, query.args)
}
