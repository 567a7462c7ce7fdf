/*
 * Stateless singleton raw Function that casts each item to DomainBotMessage<?> and returns it
 * unchanged; any other item type throws ClassCastException and fails the stream.
 */
package com.pritelor.library.feature.bot.view;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.functions.Function;

public final class UnwrapMessageFunction implements Function {

    public static final UnwrapMessageFunction INSTANCE = new UnwrapMessageFunction();

    private UnwrapMessageFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        DomainBotMessage<?> message = (DomainBotMessage<?>) obj;
        return message;
    }
}
