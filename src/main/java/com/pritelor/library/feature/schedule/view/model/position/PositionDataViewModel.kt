/*
 * Bundles the page, day and schedule positions with optional pending updates and optional
 * positions the user chose.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionDataViewModel(
    val pagePosition: PositionViewModel.Page,
    val dayPosition: PositionViewModel.Day,
    val schedulePositions: List<PositionViewModel.Schedule>,
    val updates: List<PositionUpdate<*>>? = null,
    val userDayPosition: PositionViewModel.Day? = null,
    val userSchedulePosition: PositionViewModel.Schedule? = null,
)
