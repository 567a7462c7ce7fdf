package com.pritelor.library.feature.today.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The current time in the event's time zone, emitted at once and then every minute (the system's
 * time tick), and when the clock or the time zone is changed.
 */
open class CurrentTimeFlow(private val context: Context) {

    /**
     * The time now.
     */
    open val value: ZonedDateTime
        get() = ZonedDateTime.now(zoneId())

    open fun timeFlow(): Flow<ZonedDateTime> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                trySend(value)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.applicationContext.registerReceiver(receiver, filter)
        trySend(value)
        awaitClose { context.applicationContext.unregisterReceiver(receiver) }
    }.distinctUntilChanged()

    protected open fun zoneId(): ZoneId = try {
        ZoneId.of(DefaultScheduleConfig().timeZoneId)
    } catch (e: DateTimeException) {
        ZoneId.systemDefault()
    }
}
