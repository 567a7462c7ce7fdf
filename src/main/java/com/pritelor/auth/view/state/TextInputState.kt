/*
 * Validation outcome of one text field; only Invalid carries a reason message.
 */
package com.pritelor.auth.view.state

sealed class TextInputState {
    object Unentered : TextInputState()
    data class Invalid(val reason: String) : TextInputState()
    object Valid : TextInputState()
}
