/*
 * Read-only view of a bot: numeric id, string key, display name and image URI.
 */
package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

public interface Bot {

    long getId();

    String getKey();

    Uri getImageUri();

    String getName();

}
