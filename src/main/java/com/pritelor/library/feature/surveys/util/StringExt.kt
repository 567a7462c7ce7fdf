package com.pritelor.library.feature.surveys.util

/**
 * convert a multi-line string to a single line.
 * Line breaks are replaced with spaces
 */
internal fun String.trimIndentNewline(): String = trimIndent().replace("\n", " ")
