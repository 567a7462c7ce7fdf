/*
 * An Account tied to a provider named by the caller. The short constructor sets only the provider
 * and user, and the long one also sets the token, refresh token and expiry.
 */
package com.pritelor.core.user

open class SocialNetworkAccount : Account {
    private val providerId: String

    constructor(providerId: String, userId: String) {
        this.providerId = providerId
        this.userId = userId
    }

    constructor(providerId: String, userId: String, token: String?, refreshToken: String?, expires: Long) : this(providerId, userId) {
        this.token = token
        this.refreshToken = refreshToken
        this.expires = expires
    }

    override fun getProvider(): String {
        return providerId
    }
}
