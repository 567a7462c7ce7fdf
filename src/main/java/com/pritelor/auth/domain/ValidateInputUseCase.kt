/*
 * Contract for checking username, email and password input, with each answer delivered as an
 * Observable of InputValidationResult.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.domain.model.InputValidationResult

import io.reactivex.Observable

interface ValidateInputUseCase {
    fun validateUsername(username: String): Observable<InputValidationResult>
    fun validateEmail(email: String): Observable<InputValidationResult>
    fun validatePassword(password: String): Observable<InputValidationResult>
}
