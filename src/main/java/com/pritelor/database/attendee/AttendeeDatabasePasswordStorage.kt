/*
 * Stores one database password per file in a preference store, keyed by the SHA-256 hash of the
 * file path rather than the path itself.
 */
package com.pritelor.database.attendee

import android.content.Context
import com.pritelor.core.encryption.SecurePreference
import com.pritelor.database.data.DatabasePasswordStorage
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.util.MathUtil
import java.io.File

class AttendeeDatabasePasswordStorage(
    context: Context,
    private val preference: Preference = SecurePreference(
        context,
        "com.pritelor.database.attendee"
    )
) : DatabasePasswordStorage {

    override fun removePassword(file: File) {
        // The key comes from the path string, so the same file reached through a different path
        // string maps to a different entry.
        val hashedPath = MathUtil.sha256(file.path)
        preference.remove2(hashedPath)
    }

    override fun getPassword(file: File): String? {
        val hashedPath = MathUtil.sha256(file.path)
        // Returns null when no password has been stored under this path's hash.
        return preference.getString2(hashedPath, null)
    }

    override fun setPassword(file: File, password: String?) {
        val hashedPath = MathUtil.sha256(file.path)
        preference.putString2(hashedPath, password)
    }

    override fun clearAll() {
        preference.clear2()
    }
}
