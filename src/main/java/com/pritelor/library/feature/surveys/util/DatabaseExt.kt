/*
 * Converts between Int and Boolean: only 1 reads as true, and true writes 1, false 0.
 */
package com.pritelor.library.feature.surveys.util

internal fun Int.intToBoolean(): Boolean = this == 1
internal fun Boolean.booleanToInt(): Int = if (this) 1 else 0
