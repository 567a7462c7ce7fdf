package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;

/**
 * A {@link RecyclerView.ViewHolder} class to display {@link ChatMessage}s with
 * {@link CompoundItem}s.
 */
class CompoundChatMessageViewHolder extends TextChatMessageViewHolder {
    private CompoundItemAdapter itemAdapter;

    /**
     * Constructor.
     *
     * @param activity Reference to the activity
     * @param view     Reference to a layout to be used by the ViewHolder
     * @param module   Reference to a bot module
     * @param theme    Reference to {@link TextMessageTheme} to apply to this view
     */
    CompoundChatMessageViewHolder(Activity activity,
                                  View view,
                                  ChatModule module,
                                  TextMessageTheme theme) {
        super(view, theme);
        RecyclerView compoundContainer = view.findViewById(R.id.l);
        // Each holder owns its own item adapter, so recycled rows do not share cards.
        itemAdapter = module.createCompoundItemAdapter(activity);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext(),
                RecyclerView.HORIZONTAL,
                false);
        layoutManager.setItemPrefetchEnabled(true);
        compoundContainer.setLayoutManager(layoutManager);
        compoundContainer.setAdapter(itemAdapter);
    }

    @Override
    public void bindMessage(ChatMessage chatMessage) {
        super.bindMessage(chatMessage);
        // Cleared on bind so a recycled row shows no cards from the previous message until its
        // data arrives.
        itemAdapter.clear();
    }

    @Override
    protected void onData(ChatMessageData chatMessageData) {
        // The state is applied first, then the cards. Data without items clears any shown cards.
        super.onData(chatMessageData);
        if (chatMessageData instanceof CompoundChatMessageData) {
            itemAdapter.setItems(((CompoundChatMessageData) chatMessageData).getItems());
        } else {
            itemAdapter.clear();
        }
    }
}
