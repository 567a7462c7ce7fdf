package com.selbero.azimov.listeners;

/**
 * Told when the user's meetings were updated.
 */
public interface MeetingUpdateListener {

    void onMeetingsUpdated();
}
