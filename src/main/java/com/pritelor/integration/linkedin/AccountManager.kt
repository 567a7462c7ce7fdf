/*
 * Stores one LinkedIn account and its granted scope as preference entries, fetching the Preference
 * from the provider on every call. saveAccount writes or wipes the entries that loadAccount reads
 * back. The scope has its own getter and setter, so saving an account leaves a stored scope alone,
 * while clearing the account also clears the scope.
 */
package com.pritelor.integration.linkedin

import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.selbero.azimov.interfaces.Preference

open class AccountManager(private val preferenceProvider: () -> Preference) {

    /**
     * Returns null unless both the user id and the access token are stored; a missing refresh
     * token stays null and a missing expiry reads as 0.
     */
    open fun loadAccount(): LinkedInAccount? {
        val preference = preferenceProvider()
        val userId = preference.getString2(PREF_KEY_USER_ID, null)
        val token = preference.getString2(PREF_KEY_TOKEN_ACCESS, null)
        val refreshToken = preference.getString2(PREF_KEY_TOKEN_REFRESH, null)
        val expires = preference.getLong2(PREF_KEY_TOKEN_EXPIRE, 0)

        return if (userId != null && token != null) {
            LinkedInAccount(userId, token, refreshToken, expires)
        } else null
    }

    open fun saveAccount(account: LinkedInAccount?) {
        // Null means sign-out: every key this class writes is removed, along with the separate
        // "Sync_social_network_id" entry.
        if (account == null) {
            with(preferenceProvider()) {
                remove2(PREF_KEY_USER_ID)
                remove2(PREF_KEY_TOKEN_ACCESS)
                remove2(PREF_KEY_TOKEN_REFRESH)
                remove2(PREF_KEY_TOKEN_EXPIRE)
                remove2(PREF_KEY_AUTHORIZED_SCOPE)
                remove2("Sync_social_network_id")
            }
        } else {
            with(preferenceProvider()) {
                putString2(PREF_KEY_USER_ID, account.userId)
                putString2(PREF_KEY_TOKEN_ACCESS, account.token)
                putString2(PREF_KEY_TOKEN_REFRESH, account.refreshToken)
                // LoginManager.isLoggedIn compares this value against System.currentTimeMillis, so
                // it must be an epoch time in milliseconds.
                putLong2(PREF_KEY_TOKEN_EXPIRE, account.expires)
            }
        }
    }

    open fun getAuthorizedScope(): String? {
        return preferenceProvider().getString2(PREF_KEY_AUTHORIZED_SCOPE, null)
    }

    open fun setAuthorizedScope(scope: String?) {
        preferenceProvider().putString2(PREF_KEY_AUTHORIZED_SCOPE, scope)
    }

    companion object {
        private const val PREF_KEY_USER_ID = "com.pritelor.integration.linkedin.account.userid"
        private const val PREF_KEY_TOKEN_ACCESS = "com.pritelor.integration.linkedin.account.token.access"
        private const val PREF_KEY_TOKEN_REFRESH = "com.pritelor.integration.linkedin.account.token.refresh"
        private const val PREF_KEY_TOKEN_EXPIRE = "com.pritelor.integration.linkedin.account.token.expire"
        private const val PREF_KEY_AUTHORIZED_SCOPE = "com.pritelor.integration.linkedin.authorized.scope"
    }
}
