package com.pritelor.core.fragment.attendeetags;

/** The screen listing the attendee tags; told when a tag row is clicked. */
public interface AttendeeTagsView {
    /**
     * @param tag the serial of the clicked tag
     */
    void onTagClicked(String tag);
}
