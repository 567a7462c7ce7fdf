package com.selbero.azimov.util;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.pritelor.core.log.WarningAndErrorTree;
import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Provides a log wrapper around Timber
 */
public class Log {

    /**
     * Guards initLogging so it can run only once per process.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void verbose(final String tag, final String message) {
        verboseWithThrowable(tag, message, null);
    }

    public static void verboseWithThrowable(@Nullable final String tag, final String message, @Nullable final Throwable throwable) {
        if (tag != null)
            Timber.h(tag);
        if (throwable == null) {
            Timber.a(message);
        } else {
            Timber.b(throwable, message);
        }
    }


    public static void debug(final String tag, final String message) {
        debugWithThrowable(tag, message, null);
    }

    public static void debugWithThrowable(final String tag, final String message, @Nullable final Throwable throwable) {
        Timber.h(tag);
        if (throwable == null)
            Timber.c(message);
        else
            Timber.d(throwable, message);
    }

    public static void info(final String tag, final String message) {
        infoWithThrowable(tag, message, null);
    }

    public static void infoWithThrowable(@Nullable final String tag, final String message, @Nullable final Throwable throwable) {
        if (tag != null)
            Timber.h(tag);
        if (throwable == null)
            Timber.e(message);
        else
            Timber.f(throwable, message);
    }

    @SuppressLint("LogNotTimber")
    public static void initLogging(Controller controller) {
        // The flag is set before any work, so a second call throws even if the first one failed.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }
        try {
            // With loggingEnabled false no tree is planted and Timber discards every message.
            if (controller.getResources().getBoolean(R.bool.loggingEnabled)) {
                // Debug builds log everything. Other builds log warnings and errors only in debug
                // mode 2.
                if (DebugUtil.isDebug()) {
                    Timber.g(new Timber.DebugTree());
                } else {
                    if (DebugSettings.getInstance().getDebugMode2()) {
                        Timber.g(new WarningAndErrorTree());
                    } else {
                        Timber.j();
                    }
                }
            }
        } catch (Exception e) {
            // Timber may not be set up yet, so the platform log reports the failure directly.
            android.util.Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            Timber.j();
        }
    }

    public static void warn(String TAG, String s) {
        Timber.h(TAG).n(s);
    }

    public static void error(String TAG, String s) {
        errorWithThrowable(TAG, s, null);
    }

    public static void errorWithThrowable(String TAG, String s, @Nullable Throwable t) {
        if (t == null) {
            Timber.h(TAG).o(s);
        } else {
            Timber.h(TAG).p(t, s);
        }
    }
}
