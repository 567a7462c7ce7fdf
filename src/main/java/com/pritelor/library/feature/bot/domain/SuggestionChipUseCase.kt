package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage

import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * A suggestion use case evaluates a DomainBotMessage to determine if buttons
 * should be made available to a user in-line with their conversation.
 */
interface SuggestionChipUseCase {
    /**
     * Returns a Maybe that wraps a Flowable of suggestion messages built from the input stream.
     */
    fun addSuggestions(userGuid: String, message: Flowable<DomainBotMessage<*>>): Maybe<Flowable<DomainBotMessage<*>>>
}
