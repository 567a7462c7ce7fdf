/*
 * Immutable data-class implementation of MessageViewModel, holding the display fields built by
 * MessageViewModelTransformer.
 */
package com.pritelor.push.messages.view.model

import java.util.Date

data class DefaultMessageViewModel(
    override val id: String,
    override val title: String,
    override val description: String,
    override val timeSent: Date,
    override val read: Boolean
) : MessageViewModel
