/*
 * Holds one app shortcut row read from the database as immutable values.
 */
package com.pritelor.core.model;

import android.net.Uri;
import android.text.TextUtils;

public class ApplicationShortcut {

    private final long serial;
    private final String title;
    private final String subtitle;
    private final Uri pictureUri;

    /**
     * subtitle stores the picture_url argument, and the subtitle argument is not kept. pictureUri
     * is parsed from link_url, and an empty or null link gives an empty Uri.
     */
    public ApplicationShortcut(long serial, String title, String subtitle, String picture_url, String link_url) {
        this.serial = serial;
        this.title = title;
        this.subtitle = picture_url;
        this.pictureUri = Uri.parse(TextUtils.isEmpty(link_url) ? "" : link_url);
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }
}
