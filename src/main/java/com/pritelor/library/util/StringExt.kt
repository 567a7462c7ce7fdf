package com.pritelor.library.util

/**
 * Removes indentation and replaces new line characters with spaces
 */
fun String.trimIndentNewline(): String {
    // For example, "\n    a\n    b\n" becomes "a b".
    return this.trimIndent().replace("\n", " ")
}
