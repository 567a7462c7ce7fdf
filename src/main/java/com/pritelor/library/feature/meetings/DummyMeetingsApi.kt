package com.pritelor.library.feature.meetings

import com.selbero.azimov.services.MeetingsApi

/**
 * A Dummy implementation of the [MeetingsApi] base class
 */
class DummyMeetingsApi: MeetingsApi() {
    /**
     * No-op; MeetingsModule registers this so a MeetingsApi component exists without syncing.
     */
    override fun syncMeetings() {
    }
}
