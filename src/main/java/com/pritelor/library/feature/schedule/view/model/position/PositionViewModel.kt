package com.pritelor.library.feature.schedule.view.model.position

import java.time.ZonedDateTime

sealed class PositionViewModel {
    abstract val index: Int?

    open val day: ZonedDateTime?
        get() = null

    data class Schedule constructor(
        override val index: Int?,
        val id: Any?,
        val pageIndex: Int,
        override val day: ZonedDateTime?
    ) : PositionViewModel()

    data class Page constructor(
        override val index: Int,
        override val day: ZonedDateTime?
    ) : PositionViewModel()

    data class Day constructor(
        override val index: Int?,
        override val day: ZonedDateTime?
    ) : PositionViewModel()
}
