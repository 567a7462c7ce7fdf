package com.pritelor.library.feature.bot.domain.message;

import com.pritelor.library.feature.bot.data.BotMessage;

import io.reactivex.Flowable;

/**
 * A message factory that can create any type of {@link DomainBotMessage} from
 * a {@link BotMessage}
 */
public interface DomainBotMessageFactory {

    /**
     * Create an appropriate {@link DomainBotMessage} based on the provided
     * {@link BotMessage}
     * @param rawMessage incoming message from server which needs a little
     * processing and conversion to create the correct {@link DomainBotMessage}
     * @return an Rx Flowable of {@link DomainBotMessage} that
     * emits at most one message
     */
    Flowable<DomainBotMessage> createMessage(BotMessage rawMessage);

}
