/*
 * Declares a key-value preference store backed by SharedPreferences. It has typed getters that
 * take a default value and a secure string-set write that can throw crypto exceptions. getAll2 is
 * the only member with a body.
 */
package com.selbero.azimov.interfaces

import android.content.SharedPreferences
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

interface Preference {
    fun getSharedPrefs2(): SharedPreferences

    fun putBoolean2(key: String, value: Boolean)
    fun putInt2(key: String, value: Int)
    fun putLong2(key: String, value: Long)
    fun putString2(key: String?, value: String?)
    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun putSecureStringSet(key: String?, value: Set<String?>?)
    fun getBoolean2(key: String?, defValue: Boolean): Boolean
    fun getInt2(key: String?, defValue: Int): Int
    fun getLong2(key: String?, defValue: Long): Long
    fun getString2(key: String?, defValue: String?): String?
    fun getStringSet2(key: String, defValue: Set<String>): Set<String>

    fun contains2(key: String?): Boolean
    fun remove2(key: String?)
    fun clear2()
    /**
     * Skips the typed getters and returns entries exactly as the backing SharedPreferences holds
     * them.
     */
    fun getAll2(): Map<String, *> {
        return getSharedPrefs2().all
    }
}
