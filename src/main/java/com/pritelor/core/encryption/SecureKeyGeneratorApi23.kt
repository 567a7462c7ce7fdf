package com.pritelor.core.encryption

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Generate a [SecretKey] using Android's key store system
 */
@TargetApi(Build.VERSION_CODES.M)
internal class SecureKeyGeneratorApi23 : SecureKeyGenerator {

    /**
     * Generate a key and add it to the key store
     *
     * @param alias the unique alias used to lookup the key
     * @return the new [SecretKey]
     */
    override fun generateKey(alias: String): SecretKey {
        // The key is generated inside the Android keystore and is found again later only by its
        // alias.
        val keyGen = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
        )
        // Purposes, CBC mode, PKCS7 padding and the 256-bit size are fixed into the key. Any
        // cipher used with it must match them.
        val parameterSpec = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .build()
        keyGen.init(parameterSpec)
        return keyGen.generateKey()
    }

}
