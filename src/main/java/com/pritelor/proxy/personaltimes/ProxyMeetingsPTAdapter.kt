/*
 * A meeting adapter whose only change from ProxyMeetingAdapter is supplying a
 * ProxyMeetingsPTParser as its parser.
 */
package com.pritelor.proxy.personaltimes

import com.pritelor.proxy.meetings.ProxyMeetingAdapter
import com.selbero.azimov.interfaces.MeetingParser

open class ProxyMeetingsPTAdapter : ProxyMeetingAdapter() {
    override fun createMeetingParser(): MeetingParser {
        return ProxyMeetingsPTParser()
    }
}
