/*
 * Lists every screen the login view can show as singleton objects of a sealed class, so exhaustive
 * when checks cover them.
 */
package com.pritelor.auth.view.state

sealed class LoginViewScreen {
    object Loading : LoginViewScreen()
    object MagicLink : LoginViewScreen()
    object UsernamePassword : LoginViewScreen()
    object ForgotPassword : LoginViewScreen()
    object EmailSent : LoginViewScreen()
    object RecaptchaChallenge : LoginViewScreen()
    object Authenticated : LoginViewScreen()
}
