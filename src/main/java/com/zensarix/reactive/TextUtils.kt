/*
 * Null-safe emptiness check; whitespace-only text counts as non-empty.
 */
package com.zensarix.reactive

class TextUtils {

    companion object {

        @JvmStatic
        fun isNullOrEmpty(string: CharSequence?): Boolean {
            return string == null || string.isEmpty()
        }
    }

}
