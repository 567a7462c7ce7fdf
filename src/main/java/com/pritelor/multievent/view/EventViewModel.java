package com.pritelor.multievent.view;

import android.net.Uri;

/**
 * What an event row of the multi-event list shows: the event's name, its dates, its place and its
 * image. The event itself is found again by its id when the row is tapped.
 */
public class EventViewModel implements MEGViewModel {
    private final String eventId;
    private final String name;
    private final String dateText;
    private final String locationText;
    private final Uri imageUrl;
    private final String thumbnailUrl;

    public EventViewModel(String eventId, String name, String dateText, String locationText, Uri imageUrl, String thumbnailUrl) {
        this.eventId = eventId;
        this.name = name;
        this.dateText = dateText;
        this.locationText = locationText;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getDateText() {
        return dateText;
    }

    public String getLocationText() {
        return locationText;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
