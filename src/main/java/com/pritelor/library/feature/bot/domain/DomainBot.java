/*
 * Immutable Bot value used by DefaultBotUseCase. The key and name must be non-null and are checked
 * at construction, while the image URI may be null.
 */
package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

import java.util.Objects;

class DomainBot implements Bot {

    private final String key;
    private final long id;
    private final String name;
    private final Uri imageUri;

    DomainBot(final String key,
              final long id,
              final String name,
              Uri imageUri) {
        // A missing key or name fails at once with NullPointerException.
        Objects.requireNonNull(key);
        Objects.requireNonNull(name);
        this.key = key;
        this.id = id;
        this.name = name;
        this.imageUri = imageUri;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public Uri getImageUri() {
        return this.imageUri;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
