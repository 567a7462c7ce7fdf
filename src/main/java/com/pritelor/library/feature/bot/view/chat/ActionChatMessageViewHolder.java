/*
 * A tappable bubble that keeps the uri from its ActionMessageData and reports it, together with
 * the bound ChatMessage, to the listener on click. The theme background is drawn as an icon at the
 * end of the text.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;
import com.selbero.azimov.util.Util;

/**
 * An action bubble that performs an action when a user taps it. See {@link ActionMessageData}.
 */
@Deprecated
class ActionChatMessageViewHolder extends ButtonChatMessageViewHolder {

    private ChatMessageAdapter.OnActionListener actionListener;
    private Uri actionUri;

    ActionChatMessageViewHolder(View itemView, ActionMessageTheme theme) {
        super(itemView, theme);
        // The existing start, top and bottom compound drawables are kept, and only the end slot is
        // replaced.
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        int px = Util.dpToPx(24);

        // Icon shown at the end of the bubble text
        Drawable drawable = theme.getBackground();
        if (drawable != null) {
            // Bounds must be set explicitly, because setCompoundDrawables does not size the
            // drawable; here it is a 24 dp square.
            drawable.setBounds(0, 0, px, px);
        }
        textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3]);
    }


    @Override
    protected void onData(ChatMessageData data) {
        super.onData(data);
        // Other data types only set the text, through super.onData.
        if (data instanceof ActionMessageData) {
            actionUri = ((ActionMessageData) data).getUri();
        }
    }


    void setActionListener(ChatMessageAdapter.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Nothing is reported unless a listener is set, the container tag is a ChatMessage and a
        // uri has been bound.
        if (actionListener != null) {
            Object tag = container.getTag();
            if (tag instanceof ChatMessage && actionUri != null) {
                actionListener.onAction((ChatMessage) tag, actionUri);
            }
        }
    }
}
