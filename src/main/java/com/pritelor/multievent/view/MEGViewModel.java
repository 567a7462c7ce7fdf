package com.pritelor.multievent.view;

/**
 * One row of the multi-event list: an event (EventViewModel) or a group header
 * (EventHeaderViewModel).
 */
public interface MEGViewModel {
}
