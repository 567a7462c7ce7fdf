package com.pritelor.core.encryption

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * [Cipher] data / string encryptor
 *
 * @param cipherLazy provides the [Cipher] to use
 */
internal class SecureCipher(cipherLazy: () -> Cipher) {

    /**
     * The Cipher is created on first use, not at construction. Calls are synchronized because this
     * one stateful instance is reinitialised by every call.
     */
    private val cipher: Cipher by lazy(cipherLazy)

    /**
     * Decrypt data with a key
     *
     * @param data the data to decrypt
     * @param key the [SecretKey] to use
     * @return the decrypted result
     */
    @Synchronized
    fun decrypt(data: String, key: SecretKey): String {
        // The expected input is "base64(iv):base64(ciphertext)", as written by encrypt. Base64
        // output never contains ':', so valid input splits into exactly two parts.
        val parts = data.split(':')
        if (parts.size == 2) {
            val iv = Base64.decode(parts[0], Base64.NO_WRAP)
            val encrypted = Base64.decode(parts[1], Base64.NO_WRAP)
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    key,
                    IvParameterSpec(iv)
            )
            return String(cipher.doFinal(encrypted), Charsets.UTF_8)
        } else {
            throw IllegalArgumentException("Invalid data to decrypt, no initialization vector (IV) found")
        }
    }

    /**
     * Encrypt data with a key
     *
     * @param data the data to encrypt
     * @param key the [SecretKey] to use
     * @return the encrypted result
     */
    @Synchronized
    fun encrypt(data: String, key: SecretKey): String {
        cipher.init(
                Cipher.ENCRYPT_MODE,
                key
        )
        // Init in encrypt mode generates a fresh IV. Equal plaintexts therefore give different
        // outputs, and the IV must be stored to decrypt.
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val encrypted = Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return iv + ":" + encrypted
    }

}
