package com.pritelor.push.urbanairship.data

import com.pritelor.push.messages.DefaultPushInbox
import com.pritelor.push.messages.data.DefaultPushMessageRepository
import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.urbanairship.data.local.UrbanAirshipLocalMessageSource

open class UrbanAirshipPushInbox : DefaultPushInbox() {
    /**
     * Each read builds a fresh repository and local source. Each source registers its own inbox
     * listener when it is constructed.
     */
    override val messageRepository: PushMessageRepository
        get() {
            return DefaultPushMessageRepository(
                UrbanAirshipLocalMessageSource()
            )
        }
}
