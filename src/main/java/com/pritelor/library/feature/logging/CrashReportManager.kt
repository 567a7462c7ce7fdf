/*
 * Combines crash reporting with uncaught-exception handling and reporter registration.
 */
package com.pritelor.library.feature.logging

interface CrashReportManager: CrashReporter, Thread.UncaughtExceptionHandler {
    fun addCrashReporter(crashReporter: CrashReporter)
}
