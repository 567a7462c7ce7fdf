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
        // Entries are keyed by a SHA-256 of the file path. The same path always maps to the same
        // password, and a moved file no longer finds its password.
        val path = MathUtil.sha256(file.path)
        preference.remove2(path)
    }

    override fun getPassword(file: File): String? {
        val path = MathUtil.sha256(file.path)
        return preference.getString2(path, null)
    }

    override fun setPassword(file: File, password: String?) {
        val path = MathUtil.sha256(file.path)
        preference.putString2(path, password)
    }

    override fun clearAll() {
        preference.clear2()
    }
}
