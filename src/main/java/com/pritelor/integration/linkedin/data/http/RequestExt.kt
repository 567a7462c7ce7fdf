package com.pritelor.integration.linkedin.data.http

import okhttp3.Request

/**
 * The same request with the LinkedIn access token as its bearer authorization (any earlier
 * Authorization header replaced).
 */
internal fun Request.addAccessToken(accessToken: String): Request =
    newBuilder()
        .header("Authorization", "Bearer $accessToken")
        .build()
