package com.pritelor.library.feature.bot.data.ebapiservice

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.data.CompoundBotMessageData
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import java.util.Date

/**
 * Default [BotApiServiceResponse] implementation.
 */
class EbBotApiServiceResponse(
    override val status: Boolean,
    override val timestamp: Date,
    override val type: String,
    override val intent: String?,
    extra: String?,
    override val text: String?,
    override val data: CompoundBotMessageData,
    override val conversationId: String?,
    override val context: String?,
    override val additionalContent: List<BotAdditionalContent>?
) : BotApiServiceResponse
