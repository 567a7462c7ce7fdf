/*
 * A static wrapper that sends tagged messages to Timber at each level. initLogging must run once,
 * early, to decide which trees are planted; until a tree is planted, the other methods output
 * nothing.
 */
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
     * Process-wide flag that lets initLogging run only once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void verbose(final String tag, final String message) {
        verboseWithThrowable(tag, message, null);
    }

    public static void verboseWithThrowable(@Nullable final String tag, final String message, @Nullable final Throwable throwable) {
        // Timber's tag is a one-shot value for the next call on this thread. With a null tag, the
        // tree uses its own default.
        if (tag != null)
            Timber.tag(tag);
        if (throwable == null) {
            Timber.v(message);
        } else {
            Timber.v(throwable, message);
        }
    }


    public static void debug(final String tag, final String message) {
        debugWithThrowable(tag, message, null);
    }

    public static void debugWithThrowable(final String tag, final String message, @Nullable final Throwable throwable) {
        Timber.tag(tag);
        if (throwable == null)
            Timber.d(message);
        else
            Timber.d(throwable, message);
    }

    public static void info(final String tag, final String message) {
        infoWithThrowable(tag, message, null);
    }

    public static void infoWithThrowable(@Nullable final String tag, final String message, @Nullable final Throwable throwable) {
        if (tag != null)
            Timber.tag(tag);
        if (throwable == null)
            Timber.i(message);
        else
            Timber.i(throwable, message);
    }

    @SuppressLint("LogNotTimber")
    public static void initLogging(Controller controller) {
        // getAndSet raises the flag before the try block, so a second call throws AssertionError
        // even if the first call failed partway.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }
        try {
            // When the loggingEnabled resource is false, this method plants nothing.
            if (controller.getResources().getBoolean(R.bool.loggingEnabled)) {
                // Debug builds get the full DebugTree. Other builds plant WarningAndErrorTree only
                // when debug mode is on, and otherwise uproot every tree.
                if (DebugUtil.isDebug()) {
                    Timber.plant(new Timber.DebugTree());
                } else {
                    if (DebugSettings.getInstance().getDebugMode()) {
                        Timber.plant(new WarningAndErrorTree());
                    } else {
                        Timber.uprootAll();
                    }
                }
            }
        } catch (Exception e) {
            // Android's Log is used directly here because the Timber setup itself failed.
            android.util.Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            // After any failure, Timber is left with no trees.
            Timber.uprootAll();
        }
    }

    public static void warn(String TAG, String s) {
        // warn and error pass the tag straight to Timber.tag, with no null check.
        Timber.tag(TAG).w(s);
    }

    public static void error(String TAG, String s) {
        errorWithThrowable(TAG, s, null);
    }

    public static void errorWithThrowable(String TAG, String s, @Nullable Throwable t) {
        if (t == null) {
            Timber.tag(TAG).e(s);
        } else {
            Timber.tag(TAG).e(t, s);
        }
    }
}
