package com.pritelor.library.feature.schedule.api.domain.model

/**
 * One tab of the schedule screen: its items, grouped in display order.
 */
interface Page {
    val name: String
    val groupedSessions: Map<SessionGroup, List<ScheduleItem>>
    val pageType: PageType
    val filterId: String?
    val authState: AuthState?
}
