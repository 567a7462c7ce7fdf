/*
 * Converts an inbox snapshot into app messages, one DefaultMessage per inbox message, in the
 * inbox's own order; an empty inbox yields an empty list.
 */
package com.pritelor.push.urbanairship.data.local

import com.pritelor.push.messages.data.model.DefaultMessage
import com.pritelor.push.messages.data.model.Message
import com.urbanairship.messagecenter.Inbox
import io.reactivex.functions.Function

internal object AllMessagesMapper : Function<Inbox, List<Message>> {
    @kotlin.Throws(Exception::class)
    override fun apply(inbox: Inbox): List<Message> {
        return inbox.messages.map { message ->
            DefaultMessage(
                message.messageId,
                message.title,
                message.extras.getString("com.urbanairship.listing.field1"),
                message.sentDate,
                message.isRead,
                message.isDeleted,
                message.expirationDate
            )
        }
    }
}
