/*
 * Adapts LinkedIn token data to the core `Account` type, copying constructor values into inherited
 * fields and reporting provider "li".
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.core.user.Account

class LinkedInAccount(
    userId: String,
    accessToken: String,
    refreshToken: String?,
    expiresAt: Long
) : Account() {

    override fun getProvider(): String =
        "li"

    init {
        this.userId = userId
        this.token = accessToken
        this.refreshToken = refreshToken
        this.expires = expiresAt
    }
}
