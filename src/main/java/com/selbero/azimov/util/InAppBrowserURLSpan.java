/*
 * A clickable link span that opens its URL through the app's website opener when its context is a
 * FragmentActivity, and through Util.openLink otherwise.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class InAppBrowserURLSpan extends URLSpan {

    private boolean openInAppBrowser;
    private Context context;

    public InAppBrowserURLSpan(String url, boolean openInAppBrowser, Context context) {
        super(url);
        this.openInAppBrowser = openInAppBrowser;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Util.OpenWebSite.forUrl needs a FragmentActivity, so any other context falls back to
        // Util.openLink.
        if (context instanceof FragmentActivity) {
            Util.OpenWebSite openWebSite = Util.OpenWebSite.forUrl((FragmentActivity) context, getURL());
            // The dialog choice has to be set before open() is called.
            if (openInAppBrowser) {
                openWebSite.asDialog();
            }
            openWebSite.open();
        } else {
            Util.openLink(context, getURL());
        }
    }
}
