/*
 * Immutable snapshot of the login view. Every field has a default, so LoginViewState() is the
 * starting state: the Loading screen, no input entered, no email sent and no error. The partial
 * states in PartialLoginViewState build each new snapshot from the previous one.
 */
package com.pritelor.auth.view.state

import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.mvi.model.MviState

data class LoginViewState(
    val viewScreen: LoginViewScreen = LoginViewScreen.Loading,
    val config: AuthConfig = AuthConfig(),
    val emailInputState: TextInputState = TextInputState.Unentered,
    val usernameInputState: TextInputState = TextInputState.Unentered,
    val passwordInputState: TextInputState = TextInputState.Unentered,
    val authenticationAttemptInProgress: Boolean = false,
    val inputDisabled: Boolean = false,
    val sentEmail: String = "",
    val emailResent: Boolean = false,
    val error: Throwable? = null
) : MviState
