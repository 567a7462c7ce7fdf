package com.pritelor.push.messages

import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.messages.domain.AllMessageUseCase
import com.pritelor.push.messages.domain.SortMessagesUseCase
import com.pritelor.push.messages.domain.UnreadMessageCountUseCase

/**
 * The push message inbox: where its messages come from and the use cases on them.
 */
interface PushInbox {
    val messageRepository: PushMessageRepository
    val allMessageUseCase: AllMessageUseCase
    val sortMessagesUseCase: SortMessagesUseCase
    val unreadMessageCountUseCase: UnreadMessageCountUseCase
}
