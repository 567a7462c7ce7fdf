package com.pritelor.database.data

import java.io.File

/**
 * Password storage that cannot store any passwords.
 *
 * This simply gives no passwords, and ignores any stored values.
 */
object EmptyPasswordStorage : DatabasePasswordStorage {
    override fun removePassword(file: File) {
        // nop
    }

    /**
     * Always null, so every file appears to have no stored password.
     */
    override fun getPassword(file: File): String? {
        return null
    }

    override fun setPassword(file: File, value: String?) {
        // nop
    }

    override fun clearAll() {
        // nop
    }

}
