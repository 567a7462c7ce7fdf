package com.pritelor.push

import com.pritelor.core.AppComponent
import com.pritelor.push.config.PushConfig
import com.pritelor.push.messages.PushInbox
import com.pritelor.push.messages.tags.PushTagManager
import com.pritelor.push.messages.tags.PushTagService
import com.pritelor.push.service.PushService

/**
 * The push feature: its config, the push service, tags and the message inbox.
 */
interface PushAppComponent : AppComponent {

    /**
     * Null when the implementation keeps no tags in step with the app's state.
     */
    val tagManager: PushTagManager?

    val config: PushConfig

    val service: PushService

    val inbox: PushInbox

    val tagService: PushTagService
}
