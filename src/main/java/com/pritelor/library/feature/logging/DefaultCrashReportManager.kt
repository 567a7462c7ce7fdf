/*
 * Installs itself as the JVM default uncaught-exception handler and forwards attribute changes to
 * registered reporters on the given executor. On a crash it runs the handlers it captured during
 * registration, then the handler that was default when it was constructed.
 */
package com.pritelor.library.feature.logging

import java.util.concurrent.Executor

class DefaultCrashReportManager(private val executor: Executor) : CrashReportManager {

    private val previousHandlers = mutableSetOf<Thread.UncaughtExceptionHandler>()

    private val reporters = mutableSetOf<CrashReporter>()

    /**
     * Initialized before the init block runs, so it keeps the handler this instance replaced; it
     * may be null.
     */
    private val originalHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * If another handler became default since this one was installed, saves it and reinstalls this
     * instance.
     */
    private fun captureDefaultHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()?.let {
            if (it === this) null else it
        }

        defaultHandler?.let { synchronized(previousHandlers) { previousHandlers.add(it) } }

        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun notifyReporters(function: (CrashReporter) -> Unit) {
        synchronized(reporters) {
            // Snapshot taken under the lock, so later registrations don't change what a queued
            // task iterates.
            val copy = reporters.toSet()
            executor.execute {
                copy.forEach(function)
            }
        }
    }

    override fun addCrashReporter(crashReporter: CrashReporter) {
        synchronized(reporters) {
            if (reporters.contains(crashReporter)) {
                throw IllegalArgumentException("CrashReporter already registered")
            }
            reporters.add(crashReporter)
        }
        captureDefaultHandler()
    }

    override fun clearAttribute(key: String) {
        notifyReporters { it.clearAttribute(key) }
    }

    override fun setAttribute(key: String, value: Any) {
        notifyReporters { it.setAttribute(key, value) }
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Infinite recursion protection
        run {
            // A second frame of this class on the stack means re-entry, so it returns instead of
            // recursing.
            var count = 0
            thread.stackTrace.forEach {
                if (DefaultCrashReportManager::class.java.name == it.className) {
                    count++
                }
                if (count > 1) return
            }
        }

        // Handlers run in insertion order; if one throws, the original handler gets that throwable
        // and the rest are skipped.
        for (previousHandler in synchronized(previousHandlers) { previousHandlers.toList() }) {
            try {
                previousHandler.uncaughtException(thread, exception)
            } catch (throwable: Throwable) {
                originalHandler?.uncaughtException(thread, throwable)
                break
            }
        }
        originalHandler?.uncaughtException(thread, exception)
    }


}
