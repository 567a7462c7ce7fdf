package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage

/**
 * Interface for a use case that updates a BotMessage's status based on the supplied BotApiServiceResponse.
 */
interface BotUpdateResponseUseCase {
    /**
     * Implementations return a message whose status reflects whether the response succeeded.
     */
    fun applyBotApiResponse(message: DomainBotMessage<*>, response: BotApiServiceResponse): DomainBotMessage<*>
}
