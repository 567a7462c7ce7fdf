package com.pritelor.push.urbanairship

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pritelor.core.model.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.screen.tos.TosComponent
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.messagecenter.actions.MessageCenterAction
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.urbanairship.util.UriUtils
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeMessagingApi
import com.selbero.azimov.util.Notifications
import com.selbero.azimov.util.Util

/**
 * Urban Airship Autopilot Class
 */
class UAAutopilot : Autopilot() {

    /**
     * Both listeners are assigned in createAirshipConfigOptions and read in onAirshipReady, so
     * onAirshipReady throws if it runs before createAirshipConfigOptions.
     */
    private lateinit var pushListener : PushListener

    private lateinit var airshipNotificationListener : NotificationListener

    override fun onAirshipReady(airship: UAirship) {
        // Check whether the terms of service are still pending
        val product = Product.getInstance()
        // With no product, no TOS component or no use case, the pending check is skipped and
        // setDataCollectionEnabled(false) is never called.
        val tosComponent = product?.getScreenComponent(TosComponent::class)
        tosComponent?.createUseCase()?.let {
            if (it.isTermsOfServicePending()) {
                airship.setDataCollectionEnabled(false)
            }
        }
        // Set the listeners who listen to pushes and notifications
        // The push listener will handle analytics, and message center updates
        // The notification listener handles associated deep links
        airship.pushManager.run {
            addPushListener(pushListener)
            setNotificationListener(airshipNotificationListener)
        }
        // Get the app registry so we can set up our own deep link actions
        airship.actionRegistry.run {
            // Set up the rich push deep link action
            this.getEntry("open_mc_action")?.run {
                // If a name has no registry entry, no custom action is installed for it.
                setDefaultAction(EbOpenRichPushAction())
            }
            // Set up our own deep link action
            this.getEntry("deep_link_action")?.run {
                setDefaultAction(EbDeepLinkAction())
            }
        }
    }

    @SuppressLint("LogNotTimber")
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        // Setup our listeners
        pushListener = UAPushListener(context)
        airshipNotificationListener = UANotificationListener(context)

        // Create the options, with validation
        return try {
            // Only IllegalArgumentException is caught; any other failure propagates out of this method.
            AirshipConfigOptions.Builder()
                .setProductionAppKey(context.getString(R.string.a))
                .setProductionAppSecret(context.getString(R.string.b))
                .setAllowedTransports(arrayOf("FCM"))
                .setProductionFcmSenderId(context.getString(R.string.c))
                .setInProduction(true)
                .setAnalyticsEnabled(true)
                .setDataCollectionOptInEnabled(false)
                .setNotificationChannel(Notifications.DEFAULT_CHANNEL_ID)
                .setNotificationIcon(R.drawable.d1)
                .setNotificationLargeIcon(R.drawable.d)
                .setUrlAllowList(arrayOf(context.getString(R.string.U7)))
                .build()
        } catch (e: IllegalArgumentException) {
            // Fall back to a placeholder config if the configured values are invalid
            Log.w("Urban Airship Autopilot", "Config Error: ${e.message}")
            // This fallback turns production and analytics off, the reverse of the main config, and
            // sets none of the channel, icon or listener values.
            AirshipConfigOptions.Builder()
                .setAppKey("--------------------------------")
                .setAppSecret("--------------------------------")
                .setInProduction(false)
                .setAnalyticsEnabled(false)
                .build()
        }
    }

    /**
     * Custom open message deep link action
     */
    private class EbOpenRichPushAction : MessageCenterAction() {

        override fun perform(arguments: ActionArguments): ActionResult {
            // Get the rich push id from the push message
            val serial = arguments.metadata
                .getParcelable<PushMessage>("com.urbanairship.PUSH_MESSAGE")
                ?.richPushMessageId
            // launchRichPush starts an activity, so it is posted to the main thread; the result
            // returns without waiting for the launch.
            Util.runOnMainThread {
                launchRichPush(serial)
            }
            return ActionResult.newEmptyResult()
        }

        private fun launchRichPush(richPushId: String?) {
            val context = Controller.appContext
            // FLAG_ACTIVITY_NEW_TASK is needed because the app context, not an activity, starts
            // this intent.
            val intent = Intent(context, Loader.getMainActivityClass())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("navigation",
                if (Util.isNotEmpty(richPushId)) {
                    Nav("/richpushmessage").also { it.setSerial(richPushId) }
                } else {
                    Nav("/richpush")
                }.toAndroidUri())
            context.startActivity(intent)
        }

    }

    /**
     * Custom deep link action
     */
    private class EbDeepLinkAction : DeepLinkAction() {

        @SuppressLint("RestrictedApi")
        override fun perform(arguments: ActionArguments): ActionResult {
            val context = Controller.appContext
            val value = arguments.value
            // If this yields null, nothing is launched, but the result still carries
            // arguments.value.
            UriUtils.parse(value.string)
                ?.let {
                    val intent = Intent(Intent.ACTION_VIEW, it)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // Sync direct messages when the deep link opens the messages screen
                    if (context.getString(R.string.G0) == it.scheme) {
                        if ("/messages" == Nav(it).path) {
                            AttendeeMessagingApi.getInstance()
                                .syncDirectMessages(context)
                        }
                    }
                }
            return ActionResult.newResult(arguments.value)
        }

    }

}
