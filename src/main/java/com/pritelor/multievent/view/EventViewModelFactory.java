package com.pritelor.multievent.view;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.EventGroup;

/**
 * Builds the rows of the multi-event list from events and their groups.
 */
public interface EventViewModelFactory {
    EventViewModel createEventViewModel(EventDTO event);

    MEGViewModel createHeaderViewModel(EventGroup group);
}
