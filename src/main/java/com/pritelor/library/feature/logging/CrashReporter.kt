/*
 * Lets callers set or clear keyed attributes on a crash report.
 */
package com.pritelor.library.feature.logging

interface CrashReporter {
    fun setAttribute(key: String, value: Any)
    fun clearAttribute(key: String)
}
