/*
 * Repository contract for the message list and unread count streams.
 */
package com.pritelor.push.messages.data

import com.pritelor.push.messages.data.model.Message

import io.reactivex.Flowable

interface PushMessageRepository {
  fun getMessages(): Flowable<List<Message>>
  fun getUnreadCount(): Flowable<Int>
}
