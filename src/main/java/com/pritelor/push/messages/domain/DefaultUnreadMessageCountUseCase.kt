/*
 * Streams the unread count, replacing any upstream error with a final 0 that ends the stream.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.PushMessageRepository

import io.reactivex.Observable

class DefaultUnreadMessageCountUseCase(
    private val repository: PushMessageRepository
) : UnreadMessageCountUseCase {
  override fun getUnreadMessageCount(): Observable<Int> {
    return repository.getUnreadCount()
        .toObservable()
        .onErrorReturn { 0 }
  }
}
