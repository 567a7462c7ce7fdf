/*
 * Maps each username field text change to a username validation intent holding the text as a
 * String.
 */
package com.pritelor.auth.view

import com.pritelor.auth.view.intent.MviLoginIntent
import io.reactivex.functions.Function

internal object UsernameInputMapper : Function<CharSequence, MviLoginIntent.ValidateUsername> {
    override fun apply(it: CharSequence) = MviLoginIntent.ValidateUsername(it.toString())
}
