/*
 * Stateless singleton that reverses each buffered message list in place and returns that same
 * list, so the caller's list is mutated rather than copied.
 */
package com.pritelor.library.feature.bot.view;

import com.pritelor.library.feature.bot.view.chat.ChatMessage;

import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

public final class ReverseListFunction implements Function<List<ChatMessage>, List<ChatMessage>> {

    public static final ReverseListFunction INSTANCE = new ReverseListFunction();

    private ReverseListFunction(){
    }

    @Override
    public final List<ChatMessage> apply(List<ChatMessage> messages) throws Exception {
        Collections.reverse(messages);
        return messages;
    }
}
