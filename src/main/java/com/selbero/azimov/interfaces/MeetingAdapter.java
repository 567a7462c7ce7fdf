package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.MeetingsApi;

/**
 * Adapts the meetings request to a backend: the request to send, the shape of its response and its
 * parser.
 */
public interface MeetingAdapter {

    MeetingParser createMeetingParser();

    MeetingsApi.ResponseType getResponseType();

    ApiRequest createApiRequest();
}
