/*
 * Holds one Uri as bot message data, starting as Uri.EMPTY; deserialize fills it with Uri.parse
 * and serialize writes it back with toString.
 */
package com.pritelor.library.feature.bot.data;

import android.net.Uri;

@Deprecated
public class ActionBotMessageData implements BotMessageData {

    private Uri uri = Uri.EMPTY;

    /**
     * Constructs a new instance.
     */
    public ActionBotMessageData() {
    }

    /**
     * Constructs a new instance.
     */
    public ActionBotMessageData(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void deserialize(String data) {
        if (data != null) {
            this.uri = Uri.parse(data);
        } else {
            // A null string resets the value to Uri.EMPTY instead of keeping the previous Uri.
            this.uri = Uri.EMPTY;
        }
    }

    /**
     * Gets uri.
     *
     * @return the uri
     */
    public Uri getUri() {
        return uri;
    }

    @Override
    public String serialize() {
        return uri.toString();
    }
}
