package com.pritelor.core.encryption

import javax.crypto.SecretKey

/**
 * Generate a [SecretKey] using Android's key store system
 */
internal interface SecureKeyGenerator {

    /**
     * Generate a key and add it to the key store
     *
     * @param alias the unique alias used to lookup the key
     * @return the new [SecretKey]
     */
    fun generateKey(alias: String): SecretKey

}
