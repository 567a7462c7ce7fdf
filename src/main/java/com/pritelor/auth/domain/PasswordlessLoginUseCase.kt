/*
 * Contract for requesting a passwordless login email for an event code and address, with an
 * optional recaptcha token.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.domain.model.PasswordlessLoginRequestResult

import io.reactivex.Observable

interface PasswordlessLoginUseCase {
    fun sendLoginEmail(eventCode: String, email: String, recaptchaToken: String?): Observable<PasswordlessLoginRequestResult>
}
