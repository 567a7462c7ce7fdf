package com.pritelor.core.encryption

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.interfaces.Preference

/**
 * Stores [String] encrypted using Android's key store system to encrypt values.
 *
 * @param context the [Context]
 * @param name name of the file / alias for the key
 */
class SecurePreference(
        private val context: Context,
        private val name: String
) : Preference {

    /**
     * Booleans, ints and longs are stored here as plain values. Only strings and string sets are
     * encrypted.
     */
    private val sharedPreferences by lazy {
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    // Only cleared together with sharedPreferences in clearAll()
    private val wrappedPreferences by lazy {
        context.getSharedPreferences("wrapped:::$name", Context.MODE_PRIVATE)
    }

    private val secureEncryptor by lazy {
        // The key alias is derived from name, so each file has its own key. Using another name
        // loses access to values already stored.
        SecureEncryptor(context, "com.pritelor.core.encryption.SecurePreference.$name")
    }

    /**
     * Get [SharedPreferences]
     */
    override fun getSharedPrefs2(): SharedPreferences
        {
            // String entries in the raw preferences are ciphertext, so callers must go through the
            // typed getters.
            throw UnsupportedOperationException("SecurePreference does not expose SharedPreferences")
        }

    /**
     * Set value
     *
     * @param id        preference id/name
     * @param value     value to set
     */
    override fun putBoolean2(id: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(id, value).apply()
    }

    /**
     * Get value
     *
     * @param id        preference id/name
     * @param value     value to return if no preference key found
     */
    override fun getBoolean2(id: String?, value: Boolean): Boolean {
        return sharedPreferences.getBoolean(id, value)
    }

    /**
     * Returns true if a preference id exists
     */
    override fun contains2(id: String?): Boolean {
        return sharedPreferences.contains(id)
    }

    /**
     * Set value
     *
     * @param id        preference id/name
     * @param value     value to set
     */
    override fun putInt2(id: String, value: Int) {
        sharedPreferences.edit().putInt(id, value).apply()
    }

    /**
     * Set value
     *
     * @param id        preference id/name
     * @param value     value to set
     */
    override fun putLong2(id: String, value: Long) {
        sharedPreferences.edit().putLong(id, value).apply()
    }

    /**
     * Get value
     *
     * @param id        preference id/name
     * @param value     value to return if no preference key found
     */
    override fun getString2(id: String?, value: String?): String? {
        // A stored value equal to the default is returned without decrypting it. An absent key
        // returns the default, for example getString("x", null) gives null.
        return sharedPreferences.getString(id, value)?.takeUnless { it == value }?.let {
            secureEncryptor.decrypt(it)
        } ?: value
    }

    /**
     * Set value
     *
     * @param id        preference id/name
     * @param value     value to set
     */
    override fun putString2(id: String?, value: String?) {
        // Writing null removes the entry, because SharedPreferences treats a null string as a
        // removal.
        val encrypted = if (value != null) secureEncryptor.encrypt(value) else null
        sharedPreferences.edit().putString(id, encrypted).apply()
    }

    /**
     * Get value
     *
     * @param prefKey   preference id/name
     * @param value     value to return if no preference key found
     */
    override fun getStringSet2(prefKey: String, value: Set<String>): Set<String> {
        // Each element is decrypted on its own. An absent key returns the default set unchanged.
        return sharedPreferences.getStringSet(prefKey, value)?.takeUnless { it == value }?.let { set ->
            set.map { secureEncryptor.decrypt(it) }.toMutableSet()
        } ?: value
    }

    /**
     * Set value
     *
     * @param prefKey   preference id/name
     * @param values    value to set
     */
    override fun putSecureStringSet(prefKey: String?, values: Set<String?>?) {
        // Each element is encrypted separately with its own IV. A null set removes the entry.
        sharedPreferences.edit().putStringSet(
                prefKey,
                values?.filterNotNull()?.map {
                    secureEncryptor.encrypt(it)
                }?.toSet()
        ).apply()
    }

    /**
     * Get value
     *
     * @param id        preference id/name
     * @param value     value to return if no preference key found
     */
    override fun getInt2(id: String?, value: Int): Int {
        return sharedPreferences.getInt(id, value)
    }

    /**
     * Get value
     *
     * @param id        preference id/name
     * @param value     value to return if no preference key found
     */
    override fun getLong2(id: String?, value: Long): Long {
        return sharedPreferences.getLong(id, value)
    }

    /**
     * Remove value
     *
     * @param id        preference id/name
     */
    override fun remove2(id: String?) {
        sharedPreferences.edit().remove(id).apply()
    }

    /**
     * Clear
     */
    override fun clear2() {
        // This also wipes the wrapped file, not just the values.
        clearAll()
    }

    /**
     * Clear all values
     */
    fun clearAll() {
        // The keystore key is kept, so values written after clearing use the same key.
        sharedPreferences.edit().clear().apply()
        wrappedPreferences.edit().clear().apply()
    }

}
