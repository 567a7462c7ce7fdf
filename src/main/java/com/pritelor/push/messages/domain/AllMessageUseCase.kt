/*
 * Contract for a stream of the messages to display.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

import io.reactivex.Observable

interface AllMessageUseCase {
  fun getAllMessages(): Observable<List<Message>>
}
