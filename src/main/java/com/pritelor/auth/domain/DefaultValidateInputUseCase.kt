/*
 * Checks login form fields synchronously and wraps each verdict in a one-item Observable built at
 * call time. Every Invalid result carries the matching LoginSemantics message.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.config.LoginSemantics
import com.pritelor.auth.domain.model.InputValidationResult

import io.reactivex.Observable

internal class DefaultValidateInputUseCase : ValidateInputUseCase {

    override fun validateUsername(username: String): Observable<InputValidationResult> {
        return Observable.just(when {
            // isBlank also rejects whitespace-only names such as "  ".
            username.isBlank() -> InputValidationResult.Invalid(LoginSemantics.emptyUsernameMessage)
            else -> InputValidationResult.Valid
        })
    }

    override fun validateEmail(email: String): Observable<InputValidationResult> {
        return Observable.just(when {
            email.isBlank() -> InputValidationResult.Invalid(LoginSemantics.emptyEmailMessage)
            // The blank check runs first, so a whitespace-only email gets the empty message. After
            // that only an '@' is required: "a@" passes and "a.example" is invalid.
            !email.contains("@") -> InputValidationResult.Invalid(LoginSemantics.invalidEmailMessage)
            else -> InputValidationResult.Valid
        })
    }

    override fun validatePassword(password: String): Observable<InputValidationResult> {
        return Observable.just(when {
            password.isBlank() -> InputValidationResult.Invalid(LoginSemantics.emptyPasswordMessage)
            else -> InputValidationResult.Valid
        })
    }
}
