/*
 * Groups the four auth use cases: input validation, config, passwordless email, and credential
 * login and logout.
 */
package com.pritelor.auth.provider

import com.pritelor.auth.domain.AuthConfigUseCase
import com.pritelor.auth.domain.AuthenticateUseCase
import com.pritelor.auth.domain.PasswordlessLoginUseCase
import com.pritelor.auth.domain.ValidateInputUseCase

interface AuthProvider {
    val validateInputUseCase: ValidateInputUseCase
    val authConfigUseCase: AuthConfigUseCase
    val passwordlessLoginUseCase: PasswordlessLoginUseCase
    val authenticateUseCase: AuthenticateUseCase
}
