/*
 * Reduces each emitted inbox to its unread count, read at the moment of mapping.
 */
package com.pritelor.push.urbanairship.data.local

import com.urbanairship.messagecenter.Inbox
import io.reactivex.functions.Function

internal object UnreadCountMapper : Function<Inbox, Int> {
    @kotlin.Throws(Exception::class)
    override fun apply(inbox: Inbox): Int {
        return inbox.unreadCount
    }
}
