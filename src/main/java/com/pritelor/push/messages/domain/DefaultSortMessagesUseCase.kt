/*
 * Orders messages newest first, breaking equal send times by ascending title.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

open class DefaultSortMessagesUseCase : SortMessagesUseCase {
  override fun sortMessages(messages: List<Message>): List<Message> {
    return messages.sortedWith(
        compareBy<Message>({ -it.timeSent.time }, { it.title })
    )
  }
}
