package com.pritelor.multievent.view;

/**
 * Told when the user taps an event row of the multi-event list.
 */
public interface EventSelectedListener {
    void onEventSelected(EventViewModel viewModel);
}
