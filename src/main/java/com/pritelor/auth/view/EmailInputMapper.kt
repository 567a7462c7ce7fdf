/*
 * Maps each email field text change to a passwordless-login validation intent holding the text as
 * a String.
 */
package com.pritelor.auth.view

import com.pritelor.auth.view.intent.MviLoginIntent
import io.reactivex.functions.Function

internal object EmailInputMapper : Function<CharSequence, MviLoginIntent.ValidatePasswordlessLoginEmail> {
    override fun apply(it: CharSequence) =
        MviLoginIntent.ValidatePasswordlessLoginEmail(it.toString())
}
