/*
 * Immutable message value; as a data class, equality compares all seven fields.
 */
package com.pritelor.push.messages.data.model

import java.util.Date

data class DefaultMessage (
    override val id: String,
    override val title: String,
    override val description: String?,
    override val timeSent: Date,
    override val read: Boolean,
    override val deleted: Boolean,
    override val expiry: Date?
): Message
