/*
 * The three outcomes of a passwordless login email request: success, failure, or a recaptcha
 * challenge.
 */
package com.pritelor.auth.domain.model

sealed class PasswordlessLoginRequestResult {
    object Success : PasswordlessLoginRequestResult()
    object Failure : PasswordlessLoginRequestResult()
    object RecaptchaChallenged : PasswordlessLoginRequestResult()
}
