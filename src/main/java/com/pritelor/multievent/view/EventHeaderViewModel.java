package com.pritelor.multievent.view;

/**
 * The header row shown above the events of one group.
 */
public class EventHeaderViewModel implements MEGViewModel {
    private final String title;

    public EventHeaderViewModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
