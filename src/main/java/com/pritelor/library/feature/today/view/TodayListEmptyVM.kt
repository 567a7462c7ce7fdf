package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import java.time.ZonedDateTime

/**
 * Empty day list item with configurable message
 */
internal data class TodayListEmptyVM constructor(override val title: String, override val day: ZonedDateTime?) :
  ScheduleEmptyDayViewModel {

  /**
   * All instances share one id, so list diffing treats any two empty rows as the same item.
   */
  override val id: Any = TodayListEmptyId
  override val subtitle = ""

  internal object TodayListEmptyId
}
