package com.pritelor.push.service

/**
 * Interface for implementation of push notifications.
 */
interface PushService {

    /**
     * Start the push messaging
     */
    fun start()

    /**
     * Enable / disable push
     */
    fun setPushEnabled(enabled: Boolean)

    /**
     * Check to see if the user has opted-in to push notifications
     */
    val isOptedIn: Boolean

    /**
     * Set the opt-in value
     */
    fun setOptedIn(optedIn: Boolean)

    /**
     * Check to see if the user is registered for push
     */
    val isRegistered: Boolean

    /**
     * Get the channel ID for the user
     */
    val channelId: String?

    /**
     * Access the push token
     */
    val token: String?

    /**
     * Check to see if push can be used now (configured and started)
     */
    fun isAvailable(): Boolean

}
