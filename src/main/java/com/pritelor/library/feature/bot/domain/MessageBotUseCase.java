/*
 * Contract for reading, syncing and storing a bot's messages as domain messages: observe by guid,
 * find the latest, sync history, save and update.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

public interface MessageBotUseCase {
    Flowable<DomainBotMessage> observeMessages(String guid);

    Maybe<DomainBotMessage> findLatestMessage(Bot bot);

    Flowable<DomainBotMessage> syncMessages(String senderId, Bot bot, boolean isShoppingList);

    Flowable<DomainBotMessage> saveMessage(DomainBotMessage message);

    Flowable<DomainBotMessage> updateMessage(DomainBotMessage message);
}
