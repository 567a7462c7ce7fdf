/*
 * Contract for the sponsorship component: it must provide the augmenter that the schedule list
 * uses.
 */
package com.pritelor.library.feature.sponsorship

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter

interface SponsorshipAppComponent : AppComponent {
  val scheduleListAugmenter: ScheduleListAugmenter
}
