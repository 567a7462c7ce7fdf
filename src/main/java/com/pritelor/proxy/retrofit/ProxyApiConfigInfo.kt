/*
 * Holds the version, event code and SSO credentials that ProxyApi calls take.
 */
package com.pritelor.proxy.retrofit

data class ProxyApiConfigInfo(
    val version: String,
    val eventCode: String,
    val ssoId: String,
    val ssoToken: String,
)
