/*
 * Sends crash reports, scope tags and log breadcrumbs to Sentry, but only when the app is neither
 * in debug mode nor built debuggable. The constructor makes that choice once and, when enabled,
 * initialises Sentry with a logger for Sentry's own diagnostics and an integration that plants a
 * Timber tree, so later Timber calls at INFO or above become breadcrumbs. setAttribute and
 * clearAttribute edit tags on the current Sentry scope and do so whether or not initialisation
 * ran.
 */
package com.pritelor.core.log

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.pritelor.core.model.DebugSettings
import com.pritelor.library.feature.logging.CrashReporter
import com.selbero.azimov.R
import com.selbero.azimov.util.Log
import io.sentry.Breadcrumb
import io.sentry.IHub
import io.sentry.ILogger
import io.sentry.Integration
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.io.Closeable
import timber.log.Timber

class SentryCrashReporter(private val context: Context) : CrashReporter {
    init {
        // Either debug mode or a debuggable build turns reporting off; isDebuggable gives false
        // when the package info can't be read, so then only the debug flag can disable it.
        val debuggableApp: Boolean = DebugSettings.debugMode || isDebuggable()
        val enableCrashReporting: Boolean = !debuggableApp
        if (enableCrashReporting) {
            SentryAndroid.init(context,
                EbSentryLogger(),
                object : Sentry.OptionsConfiguration<SentryAndroidOptions> {
                    override fun configure(options: SentryAndroidOptions) {
                        options.dsn = context.getString(R.string.sentry_dsn)
                        options.setAnrEnabled(true)
                        options.isEnableSessionTracking = true
                        // Activity lifecycle breadcrumbs are off; breadcrumbs come from the Timber
                        // integration added on the next line instead.
                        options.isEnableActivityLifecycleBreadcrumbs = false
                        // Sentry calls register on this integration during init, which plants the
                        // breadcrumb tree into Timber.
                        options.addIntegration(SentryBreadcrumbTimberIntegration())
                    }
                }
            )
        }
    }

    /**
     * Adapts a Kotlin lambda to Sentry's ScopeCallback so callers can edit the current scope
     * inline.
     */
    private fun configureScope(function: (Scope) -> Unit) {
        Sentry.configureScope(object : ScopeCallback {
            override fun run(scope: Scope) {
                function(scope)
            }
        })
    }
    override fun setAttribute(key: String, value: Any) {
        // Sentry tags hold strings, so any value is stored as its toString(), and setting an
        // existing key replaces the old value.
        configureScope { scope ->
            scope.setTag(key, value.toString())
        }
    }

    override fun clearAttribute(key: String) {
        configureScope { scope ->
            scope.removeTag(key)
        }
    }

    /**
     * Timber tree that turns each log call passing isLoggable into a breadcrumb on the given hub;
     * nothing here sends an event.
     */
    private class SentryBreadcrumbTimberTree(
        private val hub: IHub,
        private val minBreadcrumbLevel: SentryLevel
    ) : Timber.Tree() {

        /**
         * Maps Android log priorities onto Sentry levels; VERBOSE and unknown priorities both fall
         * to DEBUG.
         */
        private fun levelFor(priority: Int): SentryLevel =
            when (priority) {
                android.util.Log.VERBOSE -> SentryLevel.DEBUG
                android.util.Log.DEBUG   -> SentryLevel.DEBUG
                android.util.Log.INFO    -> SentryLevel.INFO
                android.util.Log.WARN    -> SentryLevel.WARNING
                android.util.Log.ERROR   -> SentryLevel.ERROR
                android.util.Log.ASSERT  -> SentryLevel.FATAL
                else                     -> SentryLevel.DEBUG
            }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            val level = levelFor(priority)
            // Compares enum positions, which run DEBUG, INFO, WARNING, ERROR, FATAL; with the
            // default INFO minimum, Log.DEBUG maps to DEBUG and is dropped, while Log.WARN maps to
            // WARNING and is kept.
            return level.ordinal >= minBreadcrumbLevel.ordinal
        }

        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            t: Throwable?
        ) {
            val level: SentryLevel = levelFor(priority)

            // Records the level, the message and the tag as category, using Timber as the category
            // when the tag is null.
            hub.addBreadcrumb(Breadcrumb().apply {
                this.level = level
                this.category = tag ?: "Timber"
                this.message = message
            })
        }
    }

    private class SentryBreadcrumbTimberIntegration(
        private val minBreadcrumbLevel: SentryLevel = SentryLevel.INFO
    ) : Integration, Closeable {

        /**
         * Kept so close removes the same instance that register planted; close before any register
         * does nothing.
         */
        private var tree: SentryBreadcrumbTimberTree? = null

        override fun register(hub: IHub, options: SentryOptions) {
            val t = SentryBreadcrumbTimberTree(hub, minBreadcrumbLevel)
            tree = t
            // Planting is global to Timber, so the tree receives logs from the whole app until it
            // is uprooted.
            Timber.plant(t)
        }

        override fun close() {
            tree?.let { Timber.uproot(it) }
        }
    }

    /**
     * Receives Sentry's own diagnostic messages and writes them to the app log according to their
     * level.
     */
    private class EbSentryLogger : ILogger {
        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            log(level, null as Throwable?, message, *args)
        }

        override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
            var msg: String? = null
            if (message != null) {
                // Fills the message's format placeholders with args before it is logged.
                msg = String.format(message, *args)
            }
            log(level, msg ?: message, throwable)
        }

        @SuppressLint("LogNotTimber")
        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            when (level) {
                SentryLevel.DEBUG -> Log.verboseWithThrowable("Sentry", message, throwable)
                SentryLevel.INFO -> Log.infoWithThrowable("Sentry", message, throwable)
                // WARNING goes through Timber rather than Log, so every planted tree, including
                // the breadcrumb tree once registered, also receives it.
                SentryLevel.WARNING -> Timber.tag("Sentry").w(throwable, message)
                SentryLevel.ERROR -> Log.errorWithThrowable("Sentry", message, throwable)
                SentryLevel.FATAL -> android.util.Log.wtf("Sentry", message, throwable)
                else -> {}
            }
        }

        override fun isEnabled(level: SentryLevel?): Boolean {
            // Every level is reported as enabled, leaving all filtering to the when in the
            // three-argument log.
            return true;
        }
    }

    private fun isDebuggable(): Boolean {
        getPackageInfo()?.let {
            // Parsed as (flags and FLAG_DEBUGGABLE) != 0, testing the bit that is set when the
            // manifest marks the app debuggable.
            return it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        }

        return false
    }

    private fun getPackageInfo(): PackageInfo? {
        return try {
            // Flags 0 asks for no extra data; a NameNotFoundException for the app's own package
            // yields null.
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
