/*
 * An Account for a provider named by the caller, constructible only within this module, that
 * copies the given credentials and expiry into the inherited fields.
 */
package com.pritelor.core.user

class ExternalAccount internal constructor(mAccountProvider: String, userId: String, token: String?, refreshToken: String?, expires: Long) : Account() {
    private val providerId = mAccountProvider

    init {
        this.userId = userId
        this.token = token
        this.refreshToken = refreshToken
        this.expires = expires
    }

    override fun getProvider(): String {
        return providerId
    }
}
