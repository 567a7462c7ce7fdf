/*
 * Maps a data-layer Message to a DefaultMessageViewModel field by field, replacing a null
 * description with an empty string.
 */
package com.pritelor.push.messages.view.model

import com.pritelor.push.messages.data.model.Message

open class MessageViewModelTransformer {

    open fun transform(message: Message): MessageViewModel = DefaultMessageViewModel(
        id = message.id,
        title = message.title,
        description = message.description ?: "",
        timeSent = message.timeSent,
        read = message.read
    )
}
