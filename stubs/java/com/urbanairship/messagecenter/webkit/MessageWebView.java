/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.messagecenter.webkit;

import android.content.Context;
import android.webkit.WebView;

import com.urbanairship.messagecenter.Message;

public class MessageWebView extends WebView {

    public MessageWebView(Context context) {
        super(context);
    }

    /**
     * Loads the message body URL; a message without one shows its title.
     */
    public void loadMessage(Message message) {
        if (message.getMessageBodyUrl() != null) {
            loadUrl(message.getMessageBodyUrl());
        } else {
            loadData(android.text.Html.escapeHtml(String.valueOf(message.getTitle())), "text/html", "UTF-8");
        }
    }
}
