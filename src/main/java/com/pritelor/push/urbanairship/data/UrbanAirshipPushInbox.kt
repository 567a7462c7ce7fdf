package com.pritelor.push.urbanairship.data

import com.pritelor.push.messages.DefaultPushInbox
import com.pritelor.push.messages.data.DefaultPushMessageRepository
import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.urbanairship.data.local.UrbanAirshipLocalMessageSource

open class UrbanAirshipPushInbox : DefaultPushInbox() {
    /**
     * Built on the first read and kept, so its one local source registers one inbox listener.
     */
    override val messageRepository: PushMessageRepository by lazy {
        DefaultPushMessageRepository(
            UrbanAirshipLocalMessageSource()
        )
    }
}
