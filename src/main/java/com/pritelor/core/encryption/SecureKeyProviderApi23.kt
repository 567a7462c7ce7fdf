package com.pritelor.core.encryption

import android.annotation.TargetApi
import android.os.Build
import java.security.KeyStore
import javax.crypto.SecretKey

/**
 * A key provider for use with API 23 and above
 */
@TargetApi(Build.VERSION_CODES.M)
internal class SecureKeyProviderApi23(
        private val keyStore: KeyStore = KeyStore.getInstance(
                "AndroidKeyStore"
        ).apply { load(null) }
) : SecureKeyProvider {

    /**
     * Get a key by alias
     *
     * @param alias the unique key alias
     * @return the [SecretKey] or null if missing
     */
    override fun getKey(alias: String): SecretKey? {
        // The password is null because this lookup uses none. A missing alias, or an entry that is
        // not a SecretKey, gives null instead of throwing.
        return keyStore.getKey(alias, null) as? SecretKey
    }

}
