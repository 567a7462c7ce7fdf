/*
 * Sends a passwordless login email through the remote service and turns its response into a
 * PasswordlessLoginRequestResult. The request subscribes on the IO scheduler. Only the response
 * flags decide the outcome, and service errors reach the subscriber unmapped.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.data.remote.PasswordlessLoginService
import com.pritelor.auth.domain.model.PasswordlessLoginRequestResult

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal open class DefaultPasswordlessLoginUseCase(private val loginService: PasswordlessLoginService) : PasswordlessLoginUseCase {

    override fun sendLoginEmail(eventCode: String, email: String, recaptchaToken: String?): Observable<PasswordlessLoginRequestResult> {
        return loginService.sendLoginEmail(
                eventCode = eventCode,
                email = email,
                token = recaptchaToken
        )
                .subscribeOn(Schedulers.io())
                .map {
                    // success is checked first, so a successful response that is also throttled
                    // still maps to Success. A failed, throttled response maps to
                    // RecaptchaChallenged, and any other failure maps to Failure.
                    when {
                        it.success -> {
                            PasswordlessLoginRequestResult.Success
                        }
                        !it.success && it.requestThrottled -> {
                            PasswordlessLoginRequestResult.RecaptchaChallenged
                        }
                        else -> {
                            PasswordlessLoginRequestResult.Failure
                        }
                    }
                }
                .toObservable()
    }
}
