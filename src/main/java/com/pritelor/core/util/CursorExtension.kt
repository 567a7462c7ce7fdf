package com.pritelor.core.util

import android.database.Cursor

/**
 * Returns a sequence that moves this cursor one row per element; each element is the cursor itself.
 */
fun Cursor.asSequence(): Sequence<Cursor> =
    generateSequence { if (moveToNext()) this else null }

/**
 * Closes if not closed
 */
fun Cursor?.closeIfOpen() {
    // A null or already closed cursor is left alone, so repeated calls do nothing.
    this?.let {
        if (!it.isClosed) {
            it.close()
        }
    }
}
