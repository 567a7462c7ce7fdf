/*
 * Derives variants of a BotMessage by copying it with a fixed type string and, where given, new
 * data; createSimpleMessage builds a fresh simple message stamped at the calendar's time, with a
 * guid hashed from sender, recipient and that time.
 */
package com.pritelor.library.feature.bot.data

import io.reactivex.Maybe
import java.util.Calendar
import java.util.Date

internal fun BotMessage.asActionBotMessage(data: ActionBotMessageData): BotMessage {
            val type = "action"
            return copy(type = type, data = data)
        }

internal fun BotMessage.asCompoundMessage(data: CompoundBotMessageData) : BotMessage {
            val type = "compound"
            return copy(type = type, data = data)
        }

internal fun BotMessage.asSimpleBotMessage(): BotMessage {
            val type = "simple"
            return copy(type = type, data = EmptyBotMessageData())
        }

/**
 * Unlike the other converters, this keeps the existing data.
 */
internal  fun BotMessage.asTileBotMessage(): BotMessage {
            val type = "tile"
            return copy(type = type)
        }

internal fun BotMessage.createSimpleMessage(calendar: Calendar, text: String): Maybe<BotMessage> {
    // The timestamp is read when the Maybe is subscribed, not when this function is called, so it
    // uses the calendar's value at that moment.
    return Maybe.create {
        val timestamp = Date(calendar.timeInMillis)
        val guid = BotUtil.hashMessageKey(senderGuid, recipientGuid, timestamp)
        this.copy(
            guid = guid,
            type = "simple",
            receivedTimestamp = timestamp,
            sentTimestamp = timestamp,
            text = text,
            data = EmptyBotMessageData()
        ).run {
            it.onSuccess(this)
        }

    }
}
