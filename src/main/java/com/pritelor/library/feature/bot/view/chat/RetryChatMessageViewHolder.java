package com.pritelor.library.feature.bot.view.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;

/**
 * A {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} to bind to a text
 * {@link ChatMessage} that can be retried when failed.
 */
class RetryChatMessageViewHolder extends TextChatMessageViewHolder implements View.OnClickListener {
    private ChatMessageAdapter.OnMessageRetryListener retryListener;
    private final Drawable foreground;

    /**
     * Constructor.
     *
     * @param view  A {@link View} to be contained by ViewHolder
     * @param theme A reference to the {@link TextMessageTheme} to be applied to the view
     */
    RetryChatMessageViewHolder(View view, TextMessageTheme theme) {
        super(view, theme);
        // The text forwards clicks to onClick; the card only does so while showText has set it as
        // the listener.
        text.setOnClickListener(this);
        // Fetched once and reused; it is restored by showText and removed when the card is hidden.
        foreground = theme.getBubbleDrawable(view.getContext());
    }

    private void hideRetryButton(float alpha) {
        text.setVisibility(View.GONE);
        cardView.setAlpha(alpha);
        cardView.setOnClickListener(null);
        cardView.setForeground(null);
    }

    @Override
    protected void showText(float alpha) {
        // State 1 shows the retry affordance: clickable card, foreground shown, text not
        // selectable.
        text.setVisibility(View.VISIBLE);
        cardView.setAlpha(alpha);
        cardView.setOnClickListener(this);
        textView.setTextIsSelectable(false);
        cardView.setForeground(foreground);
    }

    @Override
    protected void hideText(float alpha) {
        hideRetryButton(alpha);
        textView.setTextIsSelectable(false);
    }

    @Override
    protected void hideTextSelectable(float alpha) {
        hideRetryButton(alpha);
        // Unlike hideText, this leaves the text selectable.
        this.textView.setTextIsSelectable(true);
    }

    /**
     * Set a listener to listen when there are any message sends retry.
     *
     * @param retryListener Listener that handles the message sends retries.
     */
    void setRetryListener(ChatMessageAdapter.OnMessageRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onClick(View v) {
        if (retryListener != null) {
            // The adapter sets the container tag before binding. A click with no listener or no
            // message tag is ignored.
            Object tag = container.getTag();
            if (tag instanceof ChatMessage) {
                retryListener.onRetry((ChatMessage) tag);
            }
        }
    }
}
