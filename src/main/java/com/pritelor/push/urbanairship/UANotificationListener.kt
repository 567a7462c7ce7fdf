/*
 * Handles Airship notification callbacks: it logs posted, opened and dismissed notifications by
 * their send id, and on open decides whether the app has handled the tap. An opened notification
 * whose "deeplink" extra is non-empty and converts to a URI through Nav launches the main activity
 * on that URI. Otherwise the open counts as handled only when a message center or deep link action
 * is attached to the push. Both action button callbacks do nothing, and the foreground one always
 * returns false.
 */
package com.pritelor.push.urbanairship

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import com.selbero.azimov.Loader
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

/**
 * Notifications listener
 */
class UANotificationListener(private val context: Context) : NotificationListener {

    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
        Log.info("UANotificationListener",
            "onNotificationPosted: ${notificationInfo.message.sendId}")
    }

    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        Log.info("UANotificationListener",
            "onNotificationOpened: ${notificationInfo.message.sendId}")
        // The boolean from handleDeepLink is passed back to Airship as this callback's result.
        return handleDeepLink(context, notificationInfo)
    }

    override fun onNotificationForegroundAction(
        notificationInfo: NotificationInfo,
        notificationActionButtonInfo: NotificationActionButtonInfo
    ): Boolean {
        return false
    }

    override fun onNotificationBackgroundAction(
        notificationInfo: NotificationInfo,
        notificationActionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
        Log.info("UANotificationListener", "onNotificationDismissed: ${notificationInfo.message.sendId}")
    }

    /**
     * Handles deep linking if necessary
     */
    private fun handleDeepLink(context: Context, notificationInfo: NotificationInfo): Boolean {
        // See if we are handling a deep link by extra
        notificationInfo.message.pushBundle
            .getString("deeplink")
            ?.let { deepLink ->
                if (Util.isNotEmpty(deepLink)) {
                    // The string is parsed, wrapped in Nav and turned back into a URI; if
                    // toAndroidUri gives null, control falls through to the action check below.
                    val uri = Nav(Uri.parse(deepLink)).toAndroidUri()
                    // If a uri exists handle it appropriately
                    uri?.let {
                        // The intent names the main activity explicitly and carries the URI as its
                        // data; FLAG_ACTIVITY_NEW_TASK is needed because the listener's context is
                        // not an activity.
                        val intent = Intent(context, Loader.getMainActivityClass())
                        intent.action = Intent.ACTION_VIEW
                        intent.data = it
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        // This non-local return leaves handleDeepLink from inside both let
                        // lambdas, so the action check is skipped.
                        return true
                    }
                }
            }

        // Otherwise, is there a deep action attached to this push?
        return notificationInfo.message.actions.keys.run {
            // Long names and short aliases both count: a push carrying only "^d" yields true, and
            // a push with no actions yields false.
            contains("open_mc_action") ||
                contains("^mc") ||
                contains("deep_link_action") ||
                contains("^d")
        }
    }

}
