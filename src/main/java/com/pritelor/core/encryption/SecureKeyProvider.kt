package com.pritelor.core.encryption

import javax.crypto.SecretKey

/**
 * A key provider
 */
internal interface SecureKeyProvider {

    /**
     * Get a key by alias
     *
     * @param alias the unique key alias
     * @return the [SecretKey] or null if missing
     */
    fun getKey(alias: String): SecretKey?

}
