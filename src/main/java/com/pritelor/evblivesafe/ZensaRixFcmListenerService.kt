/*
 * Routes incoming Firebase messages either to the LiveSafe push receiver or to Airship, and passes
 * token refreshes to Airship.
 */
package com.pritelor.evblivesafe

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorralio.livesafesdk.push.ZensaRixPushReceiver
import com.urbanairship.push.fcm.AirshipFirebaseIntegration
import com.selbero.azimov.Controller

class ZensaRixFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val zensarixPush = message.data["default"]
        // Messages without a non-empty "default" entry, or that ZensaRixPushReceiver does not
        // accept, are handed to AirshipFirebaseIntegration instead.
        if (zensarixPush == null || zensarixPush.isEmpty() || !ZensaRixPushReceiver.handleMessage(this, message.data)) {
            AirshipFirebaseIntegration.processMessageSync(Controller.appContext, message)
        }
    }

    override fun onNewToken(newToken: String) {
        // The new token string is not passed on; Airship is only given the app context.
        AirshipFirebaseIntegration.processNewToken(Controller.appContext)
    }
}
