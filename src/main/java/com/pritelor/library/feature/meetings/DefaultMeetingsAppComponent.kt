/*
 * Builds the meetings repository and passes it to the use case and extra data source this
 * component creates, while semantics and theme are fixed defaults. The repository is a lateinit
 * set only by initRepository. That call must come before getExtraDataSource or
 * createMeetingsUseCase, which otherwise throw UninitializedPropertyAccessException.
 */
package com.pritelor.library.feature.meetings

import com.pritelor.library.feature.meetings.api.LocalMeetingSource
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.library.feature.meetings.data.DefaultMeetingRepository
import com.pritelor.library.feature.meetings.data.MeetingRepository
import com.pritelor.library.feature.meetings.data.local.DefaultLocalMeetingSource
import com.pritelor.library.feature.meetings.domain.AllMeetingsUseCase
import com.pritelor.library.feature.meetings.domain.MeetingExtraDataSource
import com.pritelor.library.feature.meetings.domain.ScheduleMeetingTransformer
import com.pritelor.library.feature.meetings.semantics.DefaultMeetingsSemantics
import com.pritelor.library.feature.meetings.semantics.MeetingsSemantics
import com.pritelor.library.feature.meetings.view.theme.DefaultMeetingTheme
import com.pritelor.library.feature.meetings.view.theme.MeetingTheme
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.selbero.azimov.model.userData.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class DefaultMeetingsAppComponent(private val meetingServiceProvider: () -> MeetingService) : MeetingsAppComponent {

    open lateinit var meetingRepository: MeetingRepository

    override fun getSemantics(): MeetingsSemantics = DefaultMeetingsSemantics()
    override fun getTheme(): MeetingTheme = DefaultMeetingTheme()

    override fun getExtraDataSource(): ExtraDataSource = MeetingExtraDataSource(meetingRepository)

    override fun initRepository() {
        // SupervisorJob keeps one failed child coroutine from cancelling the others; each call
        // makes a new scope and a new repository.
        val cdn = CoroutineScope(Dispatchers.Default + SupervisorJob())
        // The service provider is passed on without being invoked, so the repository decides when
        // a service is obtained.
        meetingRepository = DefaultMeetingRepository(meetingServiceProvider, createLocalMeetingSource(), cdn)
    }

    /**
     * Open so subclasses can supply another local source; the default reaches the database through
     * a lambda that reads the UserData singleton whenever the source invokes it.
     */
    open fun createLocalMeetingSource(): LocalMeetingSource {
        return DefaultLocalMeetingSource {
            UserData.getInstance().database
        }
    }

    override fun createMeetingsUseCase(): TemporalItemsUseCase {
        return AllMeetingsUseCase(meetingRepository, ScheduleMeetingTransformer())
    }
}
