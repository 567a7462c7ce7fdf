package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

/**
 * An item that will be compounded together with {@link ChatMessage}. Supporting 3 data types:
 * actionUri, imageUri, text message.
 */
public class CompoundItem {
    private final String title;
    private final String subtitle;
    private final Uri actionUri;
    private final Uri imageUri;
    private final int imageSize;

    /**
     * Constructor.
     *
     * @param title     Item's title
     * @param subtitle  Item's subtitle
     * @param imageUri  Item's image uri
     * @param imageSize Item's placeholder image value
     * @param actionUri Item's action uri
     */
    public CompoundItem(String title,
                        String subtitle,
                        Uri imageUri,
                        int imageSize,
                        Uri actionUri) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUri = imageUri;
        this.actionUri = actionUri;
        this.imageSize = imageSize;
    }

    /**
     * Get the action uri associated with this compound item.
     *
     * @return The action uri linked with this {@link CompoundItem}
     */
    public Uri getActionUri() {
        return actionUri;
    }

    /**
     * Get the image data uri to be displayed with this {@link CompoundItem}
     *
     * @return image uri to be displayed with this {@link CompoundItem}
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Get the value used as placeholder when the image is missing.
     *
     * @return the value used as placeholder when the image is missing
     */
    public int getImageSize() {
        return imageSize;
    }

    /**
     * Get the text message associated with this {@link CompoundItem}.
     *
     * @return a sub message that is displayed together with this {@link CompoundItem}
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Get the title.
     *
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CompoundItem that = (CompoundItem) o;

        // Compares every field, and hashCode uses the same fields. The diff callback relies on
        // this for both of its checks.
        if (imageSize != that.imageSize) {
            return false;
        }
        // title and actionUri must be non-null; equals and hashCode call methods on them directly.
        if (!title.equals(that.title)) {
            return false;
        }
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) {
            return false;
        }
        if (imageUri != null ? !imageUri.equals(that.imageUri) : that.imageUri != null) {
            return false;
        }
        return actionUri.equals(that.actionUri);
    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
        result = 31 * result + imageSize;
        // Uses the same fields as equals, so equal items always share a hash.
        result = 31 * result + actionUri.hashCode();
        return result;
    }
}
