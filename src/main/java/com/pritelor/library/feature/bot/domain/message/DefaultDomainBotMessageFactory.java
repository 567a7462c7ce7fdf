/*
 * Converts raw bot messages into domain messages, each delivered as a Flowable of at most one
 * item. createMessage dispatches on the message type string: compound messages are deferred so the
 * local lookup through the component's compound item factory runs only on subscription, action
 * messages need ActionBotMessageData or yield an empty stream, and every other type becomes a
 * simple text message. Each message built here gets its request status normalized and its
 * additional content converted by one transformer created in the constructor.
 */
package com.pritelor.library.feature.bot.domain.message;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.ActionBotMessageData;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.List;

/**
 * Default implementation of a domain bot message factory. This will create and hydrate any implementations
 * of {@link DomainBotMessage} if provided a fully hydrated {@link BotMessage}.
 */
public class DefaultDomainBotMessageFactory implements DomainBotMessageFactory {

    private BotComponent botComponent;
    private final AdditionalContentTransformer contentTransformer;

    public DefaultDomainBotMessageFactory(BotComponent botComponent) {
        this.botComponent = botComponent;
        // The transformer is created once here and reused for every message this factory builds.
        this.contentTransformer = botComponent.createAdditionalContentTransformer();
    }

    /**
     * Maps any request status onto one of three values, with null or anything unknown becoming
     * "failed"; for example "sent" gives "failed" while "pending" is returned unchanged.
     */
    private String normalizeStatus(String type) {
        if (type == null) {
            return "failed";
        }
        switch (type) {
            case "pending":
            case "failed":
            case "success":
                return type;
        }
        return "failed";
    }

    /**
     * Builds a compound message only when the data is CompoundBotMessageData and the factory
     * resolves at least one result. Otherwise, including compound-typed messages with other data,
     * it falls back to a simple message whose type is forced to "simple".
     */
    private void emitMessage(BotMessage message, FlowableEmitter<DomainBotMessage> emitter) throws Exception {
        DomainBotMessage botMessage = null;
        BotMessageData compoundData = message.getData();
        if (compoundData instanceof CompoundBotMessageData) {
            // see what results we can find locally for this bot response
            List<CompoundBotResult> results = botComponent.getCompoundItemFactory().resolveResults(
                    message.getIntent(),
                    compoundData
            );
            // if we got at least one result, populate and display a "compound" message
            if (!results.isEmpty()) {
                // The resolved results list is handed to the message as returned by the factory.
                botMessage = new CompoundBotMessage(
                        message.getGuid(),
                        normalizeStatus(message.getRequestStatus()),
                        message.getIntent(),
                        message.getReceivedTimestamp(),
                        message.getSentTimestamp(),
                        message.getRecipientGuid(),
                        message.getSenderGuid(),
                        message.getText(),
                        results,
                        message.getConversationId(),
                        message.getContext(),
                        contentTransformer.toAdditionalContents(message.getAdditionalContent())
                );
            }
        }

        // This fallback takes its text from the message.
        if (botMessage == null) {
            // unable to populate anything from local db, let's create & display a simple text message
            botMessage = new SimpleBotMessage(
                    message.getGuid(),
                    "simple",
                    normalizeStatus(message.getRequestStatus()),
                    message.getIntent(),
                    message.getReceivedTimestamp(),
                    message.getSentTimestamp(),
                    message.getRecipientGuid(),
                    message.getSenderGuid(),
                    message.getText(),
                    message.getConversationId(),
                    message.getContext(),
                    contentTransformer.toAdditionalContents(message.getAdditionalContent())
            );
        }

        // A cancelled subscriber gets no item, but onComplete runs either way so the stream always
        // terminates.
        if (!emitter.isCancelled()) {
            emitter.onNext(botMessage);
        }
        emitter.onComplete();
    }

    @Override
    public Flowable<DomainBotMessage> createMessage(BotMessage message) {
        // The type must not be null, because a switch on a null String throws
        // NullPointerException.
        String type = message.getType();
        switch (type) {
            case "simple":
                return createSimpleMessage(message);
            case "action":
                return createActionMessage(message);
            case "suggestion":
                // Suggestions are rendered as simple messages but keep "suggestion" as their type,
                // since createSimpleMessage copies the original type.
                return createSimpleMessage(message);
            case "compound":
                return createDeferredMessage(message);
        }
        // Unknown types also become simple messages carrying their original type string.
        return createSimpleMessage(message);
    }

    public Flowable<DomainBotMessage> createActionMessage(BotMessage message) {
        BotMessageData botMessageData = message.getData();
        // When the data is not ActionBotMessageData the Flowable completes without emitting, so no
        // message is shown.
        return botMessageData instanceof ActionBotMessageData ?
                Flowable.just(new ActionBotMessage(
                        message.getGuid(),
                        normalizeStatus(message.getRequestStatus()),
                        message.getIntent(),
                        message.getReceivedTimestamp(),
                        message.getSentTimestamp(),
                        message.getRecipientGuid(),
                        message.getSenderGuid(),
                        message.getText(),
                        ((ActionBotMessageData)botMessageData).getUri(),
                        message.getConversationId(),
                        message.getContext(),
                        contentTransformer.toAdditionalContents(message.getAdditionalContent())
                )) :
                Flowable.empty();
    }

    public Flowable<DomainBotMessage> createDeferredMessage(BotMessage message) {
        // Flowable.create runs emitMessage anew on each subscription, on the subscriber's thread,
        // and any exception it throws reaches the subscriber through onError. BUFFER is enough
        // because at most one item is emitted.
        return Flowable.create(
                emitter -> {
                    emitMessage(message, emitter);
                }, BackpressureStrategy.BUFFER
        );
    }

    public Flowable<DomainBotMessage> createSimpleMessage(BotMessage message) {
        // Unlike the compound path, the message is built immediately when this method is called,
        // not on subscription.
        return Flowable.just(
                // no actions or anything specific needed here - simple implementation
                new SimpleBotMessage(
                        message.getGuid(),
                        message.getType(),
                        normalizeStatus(message.getRequestStatus()),
                        message.getIntent(),
                        message.getReceivedTimestamp(),
                        message.getSentTimestamp(),
                        message.getRecipientGuid(),
                        message.getSenderGuid(),
                        message.getText(),
                        message.getConversationId(),
                        message.getContext(),
                        contentTransformer.toAdditionalContents(message.getAdditionalContent())
                )
        );
    }
}
