package com.pritelor.library.feature.schedule.analytics

import androidx.viewpager.widget.ViewPager
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel

/**
 * listens for page changes (tab selections) in a viewpager and sends events if needed
 */
open class AnalyticsPageChangeListener(
	private val analyticsTrackUseCase: AnalyticsTrackUseCase = Product.getInstance()[AnalyticsComponent::class].analyticsTrackUseCase
) : ViewPager.SimpleOnPageChangeListener() {

	/**
	 * what page (tab) last seen / currently selected
	 */
	private var currentPage: Int? = null

	/**
	 * map of event-per-schedule-page, keyed by page index
	 */
	private var tabVisitEvents: Map<Int, TabVisitTrackEvent> = emptyMap()

	open fun clearEvents() {
		tabVisitEvents = emptyMap()
	}

	/**
	 * a page/tab within the root "schedule screen" has now been active e.g. either selected or was-active.
	 */
	open fun trackCurrentTab() {
		//if current page != null then track it via the track use case
		currentPage?.let { currentPage ->
			tabVisitEvents[currentPage]?.let {
				// Nothing is sent if no page has been selected yet or there is no event for it,
				// e.g. after clearEvents or before buildTabEvents.
				analyticsTrackUseCase.trackEvent( it )
			}
		}
	}

	/**
	 * Any page type other than the two defaults is reported as "Other".
	 */
	protected open fun describePageType( pageType: PageType ) = when(pageType) {
		PageType.Defaults.SCHEDULE -> "Schedule"
		PageType.Defaults.MY_AGENDA -> "My Agenda"
		else -> "Other"
	}

	open fun buildTabEvents( pages: List<SchedulePageViewModel>) {
		// Keys are list positions matched against the selected ViewPager position, so pages must
		// be in tab order.
		tabVisitEvents = pages.mapIndexed { index, schedulePageViewModel ->
			index to TabVisitTrackEvent(
				type = describePageType( schedulePageViewModel.pageType ),
				title = schedulePageViewModel.name,
				index = index
			)
		}.toMap()
	}

	/**
	 * a new page is selected
	 */
	override fun onPageSelected(position: Int) {
		// The position is stored before tracking because trackCurrentTab reads currentPage.
		currentPage = position
		trackCurrentTab()
	}
}
