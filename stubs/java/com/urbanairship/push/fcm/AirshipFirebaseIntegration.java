/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.push.PushMessage;

import java.util.Date;

public class AirshipFirebaseIntegration {

    /**
     * Hands an FCM message to the flying airship's push listeners; dropped when not flying.
     */
    public static void processMessageSync(Context context, RemoteMessage message) {
        if (!UAirship.isFlying()) {
            return;
        }
        PushMessage pushMessage = new PushMessage(message.getData());
        // A rich push puts its message into the message center inbox before listeners hear of it.
        String richPushId = pushMessage.getRichPushMessageId();
        if (richPushId != null) {
            MessageCenter.shared().getInbox().addMessage(richPushId, pushMessage.getAlert(),
                pushMessage.getPushBundle(), new Date(), null, null);
        }
        UAirship.shared().getPushManager().deliverPush(pushMessage, false);
    }

    /**
     * A new FCM token: nothing is registered by this stand-in.
     */
    public static void processNewToken(Context context) {
    }
}
