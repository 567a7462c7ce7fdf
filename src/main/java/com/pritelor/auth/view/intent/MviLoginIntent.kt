/*
 * Defines the intents a login screen can send to its MVI view model. The data classes carry an
 * email, a username, a password or a target screen, while Load and UserCancelled carry no data and
 * compare equal by class alone.
 */
package com.pritelor.auth.view.intent

import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.mvi.intent.MviIntent

sealed class MviLoginIntent : MviIntent {

    data class ValidatePasswordlessLoginEmail(val email: String) : MviLoginIntent()

    data class SendPasswordlessLoginEmail(
            val email: String,
            val resend: Boolean,
            val recaptchaToken: String? = null
    ) : MviLoginIntent()

    data class ValidateUsername(val username: String) : MviLoginIntent()
    data class ValidatePassword(val password: String) : MviLoginIntent()
    data class Login(val username: String, val password: String) : MviLoginIntent()

    data class UpdateInputView(val screen: LoginViewScreen) : MviLoginIntent()

    class UserCancelled : MviLoginIntent()
    class Load : MviLoginIntent()

    // Intents without data are equal when they are of the same type
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    /**
     * hashCode uses the class so that it agrees with equals for the data-less intents. Data
     * classes still generate their own field-based equals and hashCode.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
