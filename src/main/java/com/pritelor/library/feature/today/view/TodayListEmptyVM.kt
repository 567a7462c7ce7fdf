/*
 * Carries the title and time of the Today empty-day row. Every instance shares one fixed key and
 * has an empty subtitle.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import java.time.ZonedDateTime

/**
 * Empty day list item with configurable message
 */
internal data class TodayListEmptyVM constructor(override val title: String, override val time: ZonedDateTime?) :
  ScheduleEmptyDayViewModel {

  override val key: Any = TodayListEmptyId
  override val subtitle = ""

  internal object TodayListEmptyId
}
