package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

/**
 * Data for a chat bubble that performs an action when tapped.
 * <p>
 * This data class simply holds contents that should be shown in the bubble.
 */
@Deprecated
public class ActionMessageData extends ChatMessageData {
    /**
     * When this is null, ActionChatMessageViewHolder ignores taps on the bubble.
     */
    private final Uri uri;

    public ActionMessageData(String text, int type, Uri uri) {
        super(text, type);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

}
