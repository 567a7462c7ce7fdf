/*
 * Adapts the default push service to the Urban Airship SDK. Push opt-in is mirrored onto the
 * Airship push manager, while setPushEnabled drives Airship location updates. Most Airship work is
 * queued with UAirship.shared callbacks, so it runs once the SDK reports ready rather than at call
 * time. token, isOptedIn, isRegistered and isAvailable go through isAirshipReady and return null
 * or false before that.
 */
package com.pritelor.push.urbanairship.service

import com.pritelor.push.config.PushConfig
import com.pritelor.push.service.DefaultPushService
import com.urbanairship.UAirship
import com.urbanairship.automation.InAppAutomation
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.MessageCenter
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.util.Log
import java.util.concurrent.TimeUnit

open class UrbanAirshipPushService(config: PushConfig) : DefaultPushService(config) {

    /**
     * Despite its name, this only toggles location updates. Enabling while config.isVisible is
     * false matches neither branch, so the current location setting stays as it was.
     */
    override fun setPushEnabled(enabled: Boolean) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {

                if (config.isVisible && enabled) {
                    // Any other label falls back to balanced accuracy, the same as "balanced"; for
                    // example "medium" yields PRIORITY_BALANCED_POWER_ACCURACY.
                    val accuracy = when (config.label) {
                        "high" -> LocationRequestOptions.PRIORITY_HIGH_ACCURACY
                        "balanced" -> LocationRequestOptions.PRIORITY_BALANCED_POWER_ACCURACY
                        "low" -> LocationRequestOptions.PRIORITY_LOW_POWER
                        "minimal" -> LocationRequestOptions.PRIORITY_NO_POWER
                        else -> LocationRequestOptions.PRIORITY_BALANCED_POWER_ACCURACY
                    }

                    // config.scale becomes the minimum distance between updates, and
                    // config.cacheDuration the minimum interval, read as seconds.
                    val requestOptions = LocationRequestOptions.Builder()
                        .setPriority(accuracy)
                        .setMinDistance(config.scale)
                        .setMinTime(config.cacheDuration, TimeUnit.SECONDS)
                        .build()

                    AirshipLocationManager.shared().setLocationRequestOptions(requestOptions)
                    AirshipLocationManager.shared().setLocationUpdatesEnabled(true)
                } else if (!enabled) {
                    AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
                }
            }
        })
    }

    override val token: String?
        get() {
            if (isAirshipReady) {
                // Null until Airship is ready, and also whenever config.isEnabled is false.
                return UAirship.shared().channel.id
            }
            return null
        }

    override val channelId: String?
        get() {
            // A constant key that does not depend on Airship state.
            return "ua_id"
        }

    override val isOptedIn: Boolean
        get() {
            // True only when the base opt-in flag, Airship readiness and both push manager flags
            // all hold. Short-circuiting keeps UAirship.shared() from being read before readiness.
            return super.isOptedIn && isAirshipReady && UAirship
                .shared()
                .pushManager
                .isUserNotificationsEnabled &&
                UAirship
                    .shared()
                    .pushManager
                    .isPushEnabled
        }

    override fun setOptedIn(optedIn: Boolean) {
        // The base state changes at once, whatever the config says. The Airship flags follow only
        // when config.isEnabled is true, and only after the SDK is ready.
        super.setOptedIn(optedIn)

        if (config.isEnabled) {
            UAirship.shared(object : UAirship.OnReadyCallback {
                override fun onAirshipReady(uAirship: UAirship) {
                    uAirship
                            .pushManager
                            .setPushEnabled(optedIn)
                    uAirship
                            .pushManager
                            .setUserNotificationsEnabled(optedIn)
                }
            })
        }
    }

    /**
     * Follows location updates rather than push registration, so it reflects what setPushEnabled
     * last applied.
     */
    override val isRegistered: Boolean
        get() = isAirshipReady && AirshipLocationManager.shared().isLocationUpdatesEnabled()

    /**
     * Always false when config.isEnabled is false, whatever UAirship.isFlying() reports.
     */
    open val isAirshipReady: Boolean
        get() = config.isEnabled && UAirship.isFlying()

    override fun isAvailable(): Boolean = isAirshipReady

    override fun start() {
        // Captured now and read later inside the ready callback to get the app name.
        val context = Controller.appContext

        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                uAirship.setDataCollectionEnabled(true)

                // Uses the base opt-in state, not the Airship-aware override
                uAirship
                        .pushManager
                        .setPushEnabled(super@UrbanAirshipPushService.isOptedIn)
                uAirship
                        .pushManager
                        .setUserNotificationsEnabled(super@UrbanAirshipPushService.isOptedIn)

                // In-app automation is unpaused every time start runs.
                InAppAutomation.shared()
                    .setPaused(false)

                // Log the channel ID
                val appName = context.getString(R.string.app_name)
                Log.info("UrbanAirshipPushService", appName + " UrbanAirship - Channel Id: " + uAirship.channel.id)

                // From here on, inbox updates post PushStatusChanged on the bus through
                // PushStatusInboxListener.
                MessageCenter.shared().inbox.addListener(PushStatusInboxListener)
            }
        })
    }
}
