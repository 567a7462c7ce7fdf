/*
 * Logs a failed inbox fetch at info level with only the error's message, not its stack trace.
 */
package com.pritelor.push.urbanairship.data.local

import com.selbero.azimov.util.Log
import io.reactivex.functions.Consumer

internal object InboxErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.info("UrbanAirshipLocalMessageSource", "Error observed when loading inbox: ${error.message}")
    }
}
