package com.pritelor.library.feature.meetings

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.meetings.semantics.MeetingsSemantics
import com.pritelor.library.feature.meetings.view.theme.MeetingTheme
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase

/**
 * Supplies the meetings use case, semantics, theme and schedule extra data.
 */
interface MeetingsAppComponent: AppComponent {
    /**
     * Builds the meeting repository; the other members need it, so the lazy initializer calls
     * this first.
     */
    fun initRepository()
    fun createMeetingsUseCase(): TemporalItemsUseCase
    fun getSemantics(): MeetingsSemantics
    fun getTheme(): MeetingTheme
    /**
     * The extra data (meeting data extensions) that the schedule adds to meeting items.
     */
    fun getExtraDataSource(): ExtraDataSource
}
