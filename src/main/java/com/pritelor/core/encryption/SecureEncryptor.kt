package com.pritelor.core.encryption

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.security.InvalidKeyException
import javax.crypto.Cipher
import javax.crypto.SecretKey

/**
 * Data / string encryption using a key stored securely on the Android system
 *
 * @param context the [Context]
 * @param keyAlias a unique alias for the key used to encrypt / decrypt
 */
class SecureEncryptor(context: Context, private val keyAlias: String) {

    private val keyProvider: SecureKeyProvider
    private val keyGenerator: SecureKeyGenerator
    private var cipher: SecureCipher

    init {
        // Update the provider if possible
        try {
            // A failed provider update is ignored, and encryption goes on with the existing
            // provider.
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            // ignored
        } catch (e: GooglePlayServicesNotAvailableException) {
            // ignored
        }
        keyProvider = SecureKeyProviderApi23()
        keyGenerator = SecureKeyGeneratorApi23()
        // This transformation must match the CBC mode and PKCS7 padding fixed on the key in
        // SecureKeyGeneratorApi23. The keystore rejects any other.
        cipher = SecureCipher { Cipher.getInstance("AES/CBC/PKCS7Padding") }
        // The key is created only once per alias. Later instances reuse the stored key, so earlier
        // data stays decryptable.
        if (keyProvider.getKey(keyAlias) == null) {
            // create the key
            keyGenerator.generateKey(keyAlias)
        }
    }

    /**
     * Decrypt a [String]
     *
     * @param data the data to decrypt
     * @throws InvalidKeyException if no valid key found
     * @return the decrypted result
     */
    @Synchronized
    fun decrypt(data: String): String {
        // The key is looked up on every call. A key removed after construction therefore shows up
        // as InvalidKeyException.
        val key = keyProvider.getKey(keyAlias)
        if (key != null) {
            return cipher.decrypt(data, key)
        }
        throw InvalidKeyException("No valid key found")
    }

    /**
     * Encrypt a [String]
     *
     * @param data the data to encrypt
     * @throws InvalidKeyException if no valid key found
     * @return the encrypted result
     */
    @Synchronized
    fun encrypt(data: String): String {
        val key = keyProvider.getKey(keyAlias)
        if (key != null) {
            return cipher.encrypt(data, key)
        }
        throw InvalidKeyException("No valid key found")
    }

}
