/*
 * Contract for a stream of the unread message count.
 */
package com.pritelor.push.messages.domain

import io.reactivex.Observable

interface UnreadMessageCountUseCase {
  fun getUnreadMessageCount(): Observable<Int>
}
