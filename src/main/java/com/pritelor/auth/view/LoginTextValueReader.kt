/*
 * Reads a text input layout's typed text as a String with leading and trailing whitespace removed.
 */
package com.pritelor.auth.view

import com.google.android.material.textfield.TextInputLayout

internal object LoginTextValueReader : (TextInputLayout) -> String {
    override operator fun invoke(textContainer: TextInputLayout) =
        textContainer.editText?.text.toString().trim()
}
