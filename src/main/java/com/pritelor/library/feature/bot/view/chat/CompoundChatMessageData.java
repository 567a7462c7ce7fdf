package com.pritelor.library.feature.bot.view.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub class of {@link ChatMessageData} that contains additional {@link CompoundItem}s which are
 * displayed differently from the main data.
 */
public class CompoundChatMessageData extends ChatMessageData {
    /**
     * Never null: a null argument leaves this empty list, and a non-null list is kept by
     * reference.
     */
    private List<CompoundItem> items = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param text  The text message to be displayed.
     * @param state The state of the message.
     * @param items The {@link CompoundItem}s to be displayed.
     */
    public CompoundChatMessageData(String text,
                                   int state,
                                   List<CompoundItem> items) {
        super(text, state);
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * Get a list of {@link CompoundItem}s if there are any.
     *
     * @return A list of {@link CompoundItem} associated with this {@link ChatMessage}
     */
    public List<CompoundItem> getItems() {
        return items;
    }
}
