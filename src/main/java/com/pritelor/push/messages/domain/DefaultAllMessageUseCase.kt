/*
 * Streams the repository's messages without deleted or expired entries. The cutoff time defaults
 * to the clock reading taken when the instance is constructed, so later emissions still compare
 * against that instant.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.messages.data.model.Message

import io.reactivex.Observable

open class DefaultAllMessageUseCase(
  private val repository: PushMessageRepository,
  private val nowMillis: Long = System.currentTimeMillis()
) : AllMessageUseCase {

  override fun getAllMessages(): Observable<List<Message>> {
    return repository.getMessages()
        .map {
          // Drop deleted and expired messages
          it.filter {
            // An expiry exactly equal to nowMillis fails the strict comparison, so that message is
            // dropped; a null expiry always keeps the message.
            !it.deleted && it.expiry.let { expiresInMillis ->
              expiresInMillis == null || expiresInMillis.time > nowMillis
            }
          }
        }
        .toObservable()
  }
}
