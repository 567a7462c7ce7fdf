/*
 * Emits the shared MessageCenter inbox as one Single success on the subscriber's scheduler; a
 * throw here is delivered to the error consumer.
 */
package com.pritelor.push.urbanairship.data.local

import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.MessageCenter
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object InboxFetcher : SingleOnSubscribe<Inbox> {
    override fun subscribe(emitter: SingleEmitter<Inbox>) {
        val messageCenter = MessageCenter.shared()
        emitter.onSuccess(messageCenter.inbox)
    }
}
