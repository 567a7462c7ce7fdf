package com.pritelor.push.messages

import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.messages.domain.AllMessageUseCase
import com.pritelor.push.messages.domain.DefaultAllMessageUseCase
import com.pritelor.push.messages.domain.DefaultSortMessagesUseCase
import com.pritelor.push.messages.domain.DefaultUnreadMessageCountUseCase
import com.pritelor.push.messages.domain.SortMessagesUseCase
import com.pritelor.push.messages.domain.UnreadMessageCountUseCase

/**
 * The default use cases over the repository that an implementation supplies. Each read builds
 * them anew, so the all-messages use case checks expiry against the time of that read.
 */
abstract class DefaultPushInbox : PushInbox {

    override val allMessageUseCase: AllMessageUseCase
        get() = DefaultAllMessageUseCase(messageRepository)

    override val sortMessagesUseCase: SortMessagesUseCase
        get() = DefaultSortMessagesUseCase()

    override val unreadMessageCountUseCase: UnreadMessageCountUseCase
        get() = DefaultUnreadMessageCountUseCase(messageRepository)
}
