/*
 * Turns an EventSort into a transformer that splits an event stream into sections keyed by
 * EventGroup.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.FlowableTransformer;
import io.reactivex.flowables.GroupedFlowable;

public interface EventGroupFactory {
    FlowableTransformer<EventDTO, GroupedFlowable<EventGroup, EventDTO>> createTransformer(EventSort sort);
}
