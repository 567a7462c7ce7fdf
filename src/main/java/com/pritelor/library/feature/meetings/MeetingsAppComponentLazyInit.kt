package com.pritelor.library.feature.meetings

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.meetings.domain.meetingType
import com.pritelor.library.feature.meetings.today.MeetingCarouselCardVMTransformer
import com.pritelor.library.feature.meetings.view.MeetingViewHolderFactory
import com.pritelor.library.feature.meetings.view.MeetingViewModelTransformer
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.today.TodayComponent

/**
 * Wires a meetings component into the schedule and today screens. It builds the repository first.
 * Then it registers meeting view-model and view-holder handling with the schedule screen and gives
 * the schedule app component providers for the meetings use case and extra data. Last, it
 * registers a carousel card transformer for the meeting type.
 */
open class MeetingsAppComponentLazyInit(private val product: Product): LazyInitializer<MeetingsAppComponent>() {
    override fun initialize(component: MeetingsAppComponent) {
        component.initRepository()
        product.getScreenComponent(ScheduleScreenComponent::class).run {
            viewModelTransformer.registerTransformer(MeetingViewModelTransformer())
            viewHolderFactoryRegistry.register(
                MeetingViewHolderFactory(component.getSemantics(), component.getTheme())
            )
        }
        product.getAppComponent(ScheduleAppComponent::class).run {
            // Providers are lambdas, so each request asks the component again instead of reusing
            // one built here.
            setTemporalItemsUseCaseProvider { component.createMeetingsUseCase() }
            setExtraDataSourceProvider { component.getExtraDataSource() }
        }

        // Todays transformer
        product.getScreenComponent(TodayComponent::class).registerTransformer(meetingType, MeetingCarouselCardVMTransformer())
    }
}
