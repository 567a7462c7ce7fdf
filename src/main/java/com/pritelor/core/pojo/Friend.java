package com.pritelor.core.pojo;

/**
 * A friend the attendee shares schedules with: the friend's serial, name and pictures.
 */
public class Friend {

    public final String serial;

    public final String name;

    public final String thumbUrl;

    public final String imageUrl;

    public Friend(String serial, String name, String thumbUrl, String imageUrl) {
        this.serial = serial;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * A friend known only by serial, with no name or pictures.
     */
    public Friend(String serial) {
        this(serial, "", null, null);
    }
}
