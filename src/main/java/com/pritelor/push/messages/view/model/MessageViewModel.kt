/*
 * Read-only display fields of one inbox message, as listed in InboxViewState.
 */
package com.pritelor.push.messages.view.model

import java.util.Date

interface MessageViewModel {

    val id: String

    val title: String

    val description: String

    val timeSent: Date

    val read: Boolean
}
