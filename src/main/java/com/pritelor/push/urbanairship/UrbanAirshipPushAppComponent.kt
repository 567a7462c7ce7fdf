/*
 * Builds the Airship push parts lazily on first access and reuses them after that. The service is
 * built with config, and the tag manager with tagService, so reading either one first builds what
 * it depends on.
 */
package com.pritelor.push.urbanairship

import com.pritelor.push.PushAppComponent
import com.pritelor.push.config.PushConfig
import com.pritelor.push.messages.PushInbox
import com.pritelor.push.messages.tags.PushTagManager
import com.pritelor.push.service.PushService
import com.pritelor.push.urbanairship.config.UrbanAirshipPushConfig
import com.pritelor.push.urbanairship.data.UrbanAirshipPushInbox
import com.pritelor.push.urbanairship.service.AirshipTagService
import com.pritelor.push.urbanairship.service.UrbanAirshipPushService

/**
 * Default Urban Airship Implementation
 */
open class UrbanAirshipPushAppComponent : PushAppComponent {

    override val tagManager: PushTagManager by lazy {
        PushTagManager(tagService)
    }

    override val config: PushConfig by lazy {
        UrbanAirshipPushConfig()
    }

    override val service: PushService by lazy {
        UrbanAirshipPushService(config)
    }

    override val inbox: PushInbox by lazy {
        UrbanAirshipPushInbox()
    }

    /**
     * Releases nothing, so any objects already built stay cached.
     */
    override fun onRelease() {

    }

    override val tagService by lazy {
        AirshipTagService()
    }

}
