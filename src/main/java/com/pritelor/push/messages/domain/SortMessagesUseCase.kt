/*
 * Contract for ordering a list of messages.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

interface SortMessagesUseCase {
  fun sortMessages(messages: List<Message>): List<Message>
}
