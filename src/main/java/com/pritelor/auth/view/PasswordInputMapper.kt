/*
 * Maps each password field text change to a password validation intent holding the text as a
 * String.
 */
package com.pritelor.auth.view

import com.pritelor.auth.view.intent.MviLoginIntent
import io.reactivex.functions.Function

internal object PasswordInputMapper : Function<CharSequence, MviLoginIntent.ValidatePassword> {
    override fun apply(it: CharSequence) = MviLoginIntent.ValidatePassword(it.toString())
}
