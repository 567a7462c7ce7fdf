/*
 * Timber tree that forwards only WARN and ERROR messages to Android's Log, passing the throwable
 * when there is one and using NO_TAG when the tag is null. Calls at any other priority match no
 * branch and are dropped, so planting it leaves only warnings and errors in logcat.
 */
package com.pritelor.core.log

import android.annotation.SuppressLint
import android.util.Log
import timber.log.Timber

class WarningAndErrorTree : Timber.Tree() {

    @SuppressLint("LogNotTimber")
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        val tagOrDefault = tag ?: "NO_TAG"
        val levelIsWarning = priority == Log.WARN
        val levelIsError = priority == Log.ERROR
        val throwableIsNull = throwable == null
        when {
            (levelIsWarning && throwableIsNull) -> Log.w(tagOrDefault, message)
            (levelIsWarning && !throwableIsNull) -> Log.w(tagOrDefault, message, throwable)
            (levelIsError && throwableIsNull) -> Log.e(tagOrDefault, message)
            (levelIsError && !throwableIsNull) -> Log.e(tagOrDefault, message, throwable)
        }
    }
}
