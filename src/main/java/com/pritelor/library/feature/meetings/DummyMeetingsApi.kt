package com.pritelor.library.feature.meetings

import com.selbero.azimov.services.MeetingsApi

/**
 * A Dummy implementation of the [MeetingsApi] base class
 */
class DummyMeetingsApi: MeetingsApi() {
    /**
     * No-op.
     */
    override fun syncMeetings() {
    }
}
