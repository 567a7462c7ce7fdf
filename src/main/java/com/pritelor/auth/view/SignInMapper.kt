/*
 * Turns each Unit signal into an intent that switches the login view to the username and password
 * screen.
 */
package com.pritelor.auth.view

import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.state.LoginViewScreen
import io.reactivex.functions.Function

internal object SignInMapper : Function<Unit, MviLoginIntent.UpdateInputView> {
    override fun apply(it: Unit) = MviLoginIntent.UpdateInputView(LoginViewScreen.UsernamePassword)
}
