package com.pritelor.core.fragment.attendeetags;

/** One row of the attendee tags list: the tag's serial and the text shown. */
public class AttendeeTagsViewModel {
    private final String tag;
    private final String title;

    public AttendeeTagsViewModel(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
