package com.pritelor.push.urbanairship

import android.content.Context
import android.net.Uri
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.push.analytics.RichPushArrivedTrackEvent
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.PushStatusChanged
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeMessagingApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

/**
 * Push listener handles incoming push notifications
 */
class UAPushListener(private val context: Context) : PushListener {

    /**
     * flag is not read; every push goes through the same handling.
     */
    override fun onPushReceived(message: PushMessage, flag: Boolean) {
        Log.info("UAPushListener",
            "onPushReceived: ${message.canonicalPushId} - ${message.alert}")
        onAnyPushReceived(context, message)
    }

    /**
     * Handles the push message based on its rich push id or deep link
     */
    private fun onAnyPushReceived(context: Context, message: PushMessage) {
        // Track the rich push was received
        message.richPushMessageId?.let {
            // Tracked only when richPushMessageId is non-null, before and regardless of any deep-link handling.
            Product.getInstance().getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
                .trackEvent(
                    RichPushArrivedTrackEvent(it)
                ) { track -> track }
        }

        // See if we are handling a deep link
        message.pushBundle
            .getString("deeplink")
            ?.let { deepLink ->
                if (Util.isNotEmpty(deepLink)) {
                    // Sync direct messages for the messages deep link
                    if ("/messages" ==
                        Nav(Uri.parse(deepLink)).path
                    ) {
                        AttendeeMessagingApi.getInstance()
                            .syncDirectMessages(context)
                        // A /messages deep link syncs and returns early, so no PushStatusChanged
                        // is posted for it; missing, empty or other deep links still post it.
                        return
                    }
                }
            }

        // Otherwise, post a push status change on the bus
        BusProvider.post(PushStatusChanged())
    }

}
