/*
 * Turns any Throwable into a DisplayableDatabaseError with a localized message and keeps the
 * original error as its cause. One WrappedDatabaseError layer is unwrapped first. Errors that are
 * already displayable pass through unchanged.
 */
package com.pritelor.database.error

import android.content.Context
import com.selbero.azimov.R
import java.net.SocketTimeoutException
import net.sqlcipher.SQLException

class DatabaseErrorTranslator(private val context: Context) {

    fun translate(error: Throwable): DisplayableDatabaseError {
        // Only one layer is removed, so a wrapper nested inside another wrapper reaches the when
        // as itself.
        val unwrapped = if (error is WrappedDatabaseError) {
            error.cause
        } else {
            error
        }

        if (unwrapped is DisplayableDatabaseError) return unwrapped

        // The first matching branch wins, so subtypes come before their parents. For example, a
        // HttpDatabaseUpdateError with statusCode 404 gets v2 formatted with 404, not B2.
        // InvalidVersionDatabaseUpdateError has no branch of its own and gets B2.
        val description = when (unwrapped) {
            is SocketTimeoutException -> context.getString(R.string.A2)
            is SQLException -> context.getString(R.string.z2)
            is InvalidDatabaseError -> context.getString(R.string.w2)
            is NoAvailableFileSpaceError -> context.getString(R.string.y2)
            is RequiredDatabaseNotFoundError -> context.getString(R.string.x2)
            is FullDatabaseUpdateError -> context.getString(R.string.u2)
            is DiffDatabaseUpdateError -> context.getString(R.string.s2)
            is HttpDatabaseUpdateError -> context.getString(R.string.v2, unwrapped.statusCode)
            is DatabaseUpdateError -> context.getString(R.string.B2)
            is DatabaseError -> context.getString(R.string.t2)
            else -> context.getString(R.string.s5)
        }

        return DisplayableDatabaseError(description, unwrapped)
    }
}
