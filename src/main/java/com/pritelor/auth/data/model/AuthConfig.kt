/*
 * Holds the login screen options, which default to password login with no forgot-password link.
 */
package com.pritelor.auth.data.model

import android.net.Uri

data class AuthConfig(
        val usePasswordlessLogin: Boolean = false,
        val passwordlessLoginRecaptchaUri: String = "",
        val forgotPasswordUri: Uri? = null,
        val forgotPasswordOpenExternal: Boolean = false
)
