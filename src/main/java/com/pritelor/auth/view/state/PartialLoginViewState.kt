/*
 * Reducers for the login view: each partial state takes the previous LoginViewState and returns a
 * complete new one, with every field set explicitly rather than copied. Some cases carry data
 * (config, screen, email, validation result or error) and others carry none. The cases differ
 * mainly in which fields survive. Config survives every case except ConfigLoaded, while most cases
 * reset error and emailResent, so a stale error or resend notice disappears on the next partial
 * state unless that state sets it again.
 */
package com.pritelor.auth.view.state

import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.mvi.model.MviPartialState

sealed class PartialLoginViewState : MviPartialState<LoginViewState>() {
    /**
     * Applied when configuration arrives; builds the state from scratch, so any earlier error,
     * input or sent email is dropped.
     */
    data class ConfigLoaded(
        val config: AuthConfig,
        val newScreen: LoginViewScreen
    ) : PartialLoginViewState() {
        /**
         * previousState is not read here; the result equals LoginViewState() except for the screen
         * and config.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = newScreen,
                config = config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = TextInputState.Unentered,
                passwordInputState = TextInputState.Unentered,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Switches screens while keeping config, all three inputs and sentEmail. error defaults to
     * null, so Screen(UsernamePassword) applied to a state holding an error clears that error.
     */
    data class Screen(val newScreen: LoginViewScreen, val error: Throwable? = null) : PartialLoginViewState() {
        /**
         * The in-progress flag is derived, not carried over: it is true only when newScreen is
         * Authenticated, and false for any other screen even if an attempt was running.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = newScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = newScreen == LoginViewScreen.Authenticated,
                inputDisabled = false,
                sentEmail = previousState.sentEmail,
                emailResent = false,
                error = error
            )
    }

    /**
     * Moves to the EmailSent screen and records the address and whether this was a resend; every
     * input is reset to Unentered.
     */
    data class EmailSent(val email: String, val resent: Boolean) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = LoginViewScreen.EmailSent,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = TextInputState.Unentered,
                passwordInputState = TextInputState.Unentered,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = email,
                emailResent = resent,
                error = null
            )
    }

    /**
     * Sets the same fields as EmailSent except the screen, so the email and resend flag stay in
     * the state while the challenge is shown.
     */
    data class RecaptchaChallenged(val email: String, val resent: Boolean) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = LoginViewScreen.RecaptchaChallenge,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = TextInputState.Unentered,
                passwordInputState = TextInputState.Unentered,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = email,
                emailResent = resent,
                error = null
            )
    }

    /**
     * Stores the email validation result on the current screen and resets the username input, the
     * password input and sentEmail, so after this step an email result never sits alongside
     * credential results.
     */
    data class EmailValidated(val inputState: TextInputState) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = inputState,
                usernameInputState = TextInputState.Unentered,
                passwordInputState = TextInputState.Unentered,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Updates the username result but keeps the password result, so validating one credential
     * field leaves the other intact; the email input is reset.
     */
    data class UsernameValidated(val inputState: TextInputState) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = inputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Mirror of UsernameValidated: keeps the username result, replaces the password result and
     * resets the email input.
     */
    data class PasswordValidated(val inputState: TextInputState) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = inputState,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Only switches inputDisabled on; screen, inputs and sentEmail are kept, while error,
     * emailResent and the in-progress flag are cleared.
     */
    class DisableInput : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = false,
                inputDisabled = true,
                sentEmail = previousState.sentEmail,
                emailResent = false,
                error = null
            )
    }

    /**
     * Returns to the Loading screen but keeps the current config, unlike ConfigLoaded, which
     * replaces it; all inputs, sentEmail and flags are reset.
     */
    class Load : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = LoginViewScreen.Loading,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = TextInputState.Unentered,
                passwordInputState = TextInputState.Unentered,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Marks an attempt as in progress and disables input. The username and password results are
     * kept, while the email input and sentEmail are cleared.
     */
    class AuthenticationStarted : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = TextInputState.Unentered,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = true,
                inputDisabled = true,
                sentEmail = "",
                emailResent = false,
                error = null
            )
    }

    /**
     * Keeps the screen, inputs and sentEmail and attaches reason. Input is re-enabled and the
     * in-progress flag cleared, so an Error that follows AuthenticationStarted unlocks the form.
     */
    data class Error(val reason: Throwable) : PartialLoginViewState() {
        override fun reduce(previousState: LoginViewState): LoginViewState =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = false,
                inputDisabled = false,
                sentEmail = previousState.sentEmail,
                emailResent = false,
                error = reason
            )
    }
}
