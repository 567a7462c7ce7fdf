/*
 * Bridges domain bot messages, the local BotMessageStore and the message lists of the BotStore.
 * Each store call starts from a one-shot Flowable that hands out the component's BotMessageStore
 * when subscribed. It then concatMaps into the store operation and converts each stored BotMessage
 * back into a DomainBotMessage through the factory. toBotMessage does the reverse, choosing the
 * payload by the domain message's runtime type. syncMessages joins local and BotStore streams in
 * an order set by the shopping-items flag, and while local history is read, pending messages older
 * than two minutes are rewritten as failed.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.ActionBotMessageData;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.EmptyBotMessageData;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage;
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Maybe;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;

import org.reactivestreams.Publisher;

public class DefaultMessageBotUseCase implements MessageBotUseCase {

    private final BotComponent component;
    private final DomainBotMessageFactory messageFactory;
    private final AdditionalContentTransformer contentTransformer;

    /**
     * The factory and the transformer are created once here from the component and reused for
     * every conversion.
     */
    public DefaultMessageBotUseCase(final BotComponent component) {
        this.component = component;
        this.messageFactory = component.createDomainMessageFactory();
        this.contentTransformer = component.createAdditionalContentTransformer();
    }

    /**
     * Returns the message unchanged unless it is still "pending" and was sent more than two
     * minutes before now. In that case a copy that differs only in its "failed" status is
     * upserted, and the stored result is emitted instead. Example: sent at 10:00:00 and checked at
     * 10:03:00, the cutoff is 10:01:00, so the message becomes failed; checked at 10:01:30, it
     * stays pending.
     */
    private Flowable<BotMessage> failStalePendingMessage(final BotMessage botMessage) {
        // The calendar is set to now and shifted back two minutes; Date comparison uses absolute
        // instants, so the UTC zone does not change the outcome.
        Calendar twoMinutesBefore = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        twoMinutesBefore.setTime(new Date());
        twoMinutesBefore.add(Calendar.MINUTE, -2);


        // The constant comes first so a null status just fails the check; a pending message must
        // carry a non-null sent timestamp.
        if ("pending".equals(botMessage.getRequestStatus())
                && botMessage.getSentTimestamp().before(twoMinutesBefore.getTime())) {

            BotMessage failedMessage = new BotMessage(
                    botMessage.getGuid(),
                    "failed",
                    botMessage.getType(),
                    botMessage.getIntent(),
                    botMessage.getReceivedTimestamp(),
                    botMessage.getSentTimestamp(),
                    botMessage.getRecipientGuid(),
                    botMessage.getSenderGuid(),
                    botMessage.getText(),
                    botMessage.getData(),
                    botMessage.getConversationId(),
                    botMessage.getContext(),
                    botMessage.getAdditionalContent());
            return createMessageStoreFlowable().concatMap(messageStore -> messageStore.upsert(failedMessage));
        } else {
            return Flowable.just(botMessage);
        }
    }

    private Flowable<BotMessageStore> createMessageStoreFlowable() {
        return Flowable.create(this::emitMessageStore, BackpressureStrategy.BUFFER);
    }

    /**
     * The store is fetched per subscription, emitted once unless cancelled, and then the stream
     * completes, so the following concatMap runs its store operation once.
     */
    private void emitMessageStore(FlowableEmitter<BotMessageStore> flowableEmitter) throws Exception {
        if (!flowableEmitter.isCancelled()) {
            flowableEmitter.onNext(component.getBotMessageStore());
        }
        flowableEmitter.onComplete();
    }

    /**
     * Used by updateMessage; converts the message and passes it to the store's insert.
     */
    private Publisher<BotMessage> updateMessageInStore(DomainBotMessage domainMessage, final BotMessageStore messageStore) throws Exception {
        BotMessage botMessage = toBotMessage(domainMessage);
        return messageStore.insert(botMessage);
    }

    /**
     * Used by saveMessage; converts the message and passes it to the store's upsert.
     */
    private Publisher<BotMessage> insertMessageInStore(final DomainBotMessage domainMessage, final BotMessageStore messageStore) throws Exception {
        BotMessage botMessage = toBotMessage(domainMessage);
        return messageStore.upsert(botMessage);
    }

    /**
     * Chooses the stored payload by runtime type. Compound messages keep only their safe results
     * via the compound item factory, action messages wrap their data, and every other type gets an
     * empty payload. Header fields are copied unchanged, and the additional content goes through
     * the transformer.
     */
    private BotMessage toBotMessage(final DomainBotMessage<?> domainMessage) {
        BotMessageData messageData;
        if (domainMessage instanceof CompoundBotMessage) {
            CompoundBotMessage compoundBotMessage = (CompoundBotMessage) domainMessage;
            messageData = component.getCompoundItemFactory().toCompoundData(compoundBotMessage.getSafeResults());
        } else if (domainMessage instanceof ActionBotMessage) {
            ActionBotMessage actionBotMessage = (ActionBotMessage) domainMessage;
            messageData = new ActionBotMessageData(actionBotMessage.getData());
        } else {
            messageData = new EmptyBotMessageData();
        }

        return new BotMessage(
                domainMessage.getGuid(),
                domainMessage.getMessageStatus(),
                domainMessage.getType(),
                domainMessage.getIntent(),
                domainMessage.getReceivedTimestamp(),
                domainMessage.getSentTimestamp(),
                domainMessage.getRecipientGuid(),
                domainMessage.getSenderGuid(),
                domainMessage.getText(),
                messageData,
                domainMessage.getConversationId(),
                domainMessage.getContext(),
                contentTransformer.toBotAdditionalContents(domainMessage.getAdditionalContent()));
    }

    /**
     * Streams whatever the store's takeByGuid emits for this guid, each item converted by the
     * factory; concatMap keeps the store's order.
     */
    @Override
    public Flowable<DomainBotMessage> observeMessages(String guid) {
        return createMessageStoreFlowable()
                .concatMap(messageStore -> messageStore.takeByGuid(guid))
                .concatMap(messageFactory::createMessage);
    }

    /**
     * Maps the bot's newest stored message, if there is one, to a domain message. singleElement
     * completes empty when there is none and signals an error if more than one element arrives.
     */
    @Override
    public Maybe<DomainBotMessage> findLatestMessage(Bot bot) {
        return createMessageStoreFlowable()
                .concatMap(botMessageStore -> botMessageStore.getLatestForBot(bot.getId()).toFlowable())
                .concatMap(messageFactory::createMessage)
                .singleElement();
    }

    /**
     * With shopping items, the order is local history, then getRecentMessages, then getMessages.
     * Without them, it is getMessages, then getRecentMessages, then local history. concatWith
     * subscribes to each next source only after the previous one completes, so an error in an
     * earlier part stops the later ones. Nothing runs until subscription.
     */
    @Override
    public Flowable<DomainBotMessage> syncMessages(String senderGuid, Bot bot, boolean includeShoppingItems) {
        // Stale pending messages are failed and stored again before conversion.
        final Flowable<DomainBotMessage> localHistory = createMessageStoreFlowable()
                .concatMap(botMessageStore -> botMessageStore.getMessagesForBot(bot.getId(), includeShoppingItems))
                .concatMap(this::failStalePendingMessage)
                .concatMap(messageFactory::createMessage);

        if (includeShoppingItems) {
            return localHistory
                    .concatWith(fetchRemoteUpdates(senderGuid, bot, true))
                    .concatWith(fetchRemoteHistory(senderGuid, bot, true));
        } else {
            return fetchRemoteHistory(senderGuid, bot, false)
                    .concatWith(fetchRemoteUpdates(senderGuid, bot, false))
                    .concatWith(localHistory);
        }
    }

    @Override
    public Flowable<DomainBotMessage> saveMessage(DomainBotMessage message) {
        return createMessageStoreFlowable()
                .concatMap(messageStore -> insertMessageInStore(message, messageStore))
                .concatMap(messageFactory::createMessage);
    }

    @Override
    public Flowable<DomainBotMessage> updateMessage(DomainBotMessage message) {
        return createMessageStoreFlowable()
                .concatMap(messageStore -> updateMessageInStore(message, messageStore))
                .concatMap(messageFactory::createMessage);
    }

    /**
     * Reads the BotStore's messages for this sender and bot id, not the local message store, and
     * converts each one.
     */
    public Flowable<DomainBotMessage> fetchRemoteHistory(String senderGuid, Bot bot, boolean includeShoppingItems) {
        return component.getBotStore().getMessages(senderGuid, bot.getId(), includeShoppingItems)
                .concatMap(messageFactory::createMessage);
    }

    /**
     * Same as fetchRemoteHistory, but uses the BotStore's getRecentMessages.
     */
    public Flowable<DomainBotMessage> fetchRemoteUpdates(String senderGuid, Bot bot, boolean includeShoppingItems) {
        return component.getBotStore().getRecentMessages(senderGuid, bot.getId(), includeShoppingItems)
                .concatMap(messageFactory::createMessage);
    }

}
