package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.indexFromDay
import com.pritelor.library.feature.schedule.view.model.scheduleIndexFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromIndex
import java.time.ZonedDateTime

open class PositionUpdater constructor(
        private val generator: NextPositionIdsGenerator,
        private val positionIntent: PositionViewModel?
) {
    protected open fun createPositionData(model: ScheduleDataViewModel?, nextPositionIdList: List<Any?>, pageIndex: Int): PositionDataViewModel? {
        model ?: return null
        val pages = model.pages
        val days = model.days
        val dayCurrent = pages.scheduleViewModelFromId(pageIndex, nextPositionIdList.getOrNull(pageIndex)) ?: pages.scheduleViewModelFromIndex(pageIndex, 0)
        val time = dayCurrent?.time

        val schedulesCurrent = pages
            .zip(nextPositionIdList)
            .mapIndexed { index, (_, id) ->
                val actualIndex = pages.scheduleIndexFromId(index, id)

                PositionViewModel.Schedule(
                    index = actualIndex,
                    id = id.takeIf { actualIndex != null && id !is NextPositionIdsGenerator.NoId },
                    pageIndex = index,
                    day = pages.scheduleViewModelFromIndex(index, actualIndex)
                        ?.time
                )
            }

        val dayIndex = days.indexFromDay(time)
        val dayPosition = PositionViewModel.Day(dayIndex, time)
        return PositionDataViewModel(
            pagePosition = PositionViewModel.Page(pageIndex,time),
            dayPosition = dayPosition,
            schedulePositions = schedulesCurrent,
            updates = schedulesCurrent
                .getOrNull(pageIndex)
                ?.let {
                    listOf(
                        PositionUpdate(it, false)
                    )
                }
        )
    }

    protected open fun updateForDay(position: PositionViewModel.Day, positionData: PositionDataViewModel, model: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        val pageIndex = positionData.pagePosition.index
        val pages = model?.pages
        val schedulesCurrent = nextPositionIdList
            .mapIndexed { index, id ->
                val actualIndex = pages?.scheduleIndexFromId(index, id)
                PositionViewModel.Schedule(
                    index = actualIndex,
                    id = id.takeIf { actualIndex != null },
                    pageIndex = index,
                    day = pages?.scheduleViewModelFromIndex(index, actualIndex)
                            ?.time
                )
            }

        val schedule = schedulesCurrent
            .getOrNull(pageIndex)

        return positionData.copy(
            dayPosition = position,
            schedulePositions = schedulesCurrent,
            updates = schedule
                ?.let {
                    listOf(
                        PositionUpdate(it, true)
                    )
                },
            userDayPosition = position,
        )
    }

    protected open fun updateForPage(position: PositionViewModel.Page, positionData: PositionDataViewModel, model: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        val pageIndex = position.index

        val schedule = positionData.schedulePositions
            .getOrNull(pageIndex)

        return positionData.copy(
            pagePosition = position,
            updates = schedule
                ?.let {
                    listOf(
                        PositionUpdate(it, false)
                    )
                },
        )
    }

    protected open fun updateForPosition(positionUpdate: PositionViewModel, positionData: PositionDataViewModel, model: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        return when (positionUpdate) {
            is PositionViewModel.Day -> updateForDay(positionUpdate, positionData, model, nextPositionIdList)
            is PositionViewModel.Schedule -> updateForSchedule(positionUpdate, positionData, model, nextPositionIdList)
            is PositionViewModel.Page -> updateForPage(positionUpdate, positionData, model, nextPositionIdList)
        }
    }

    protected open fun updateForSchedule(positionIntent: PositionViewModel.Schedule, positionData: PositionDataViewModel, model: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        val pageIndex = positionData.pagePosition.index
        val days = model?.days
        val pages = model?.pages

        val dayIndex = days?.indexFromDay(positionIntent.day)
        val dayNew = PositionViewModel.Day(dayIndex, positionIntent.day)
        val currentDay = dayNew
            .takeIf {
                it != positionData.dayPosition && pageIndex == positionIntent.pageIndex
            }

        val schedulesNew = positionData.schedulePositions
            .mapIndexed { index, schedule ->
                if (index == pageIndex) {
                    positionIntent
                } else {
                    val actualIndex = pages?.scheduleIndexFromId(index, positionIntent.id)
                        ?: pages?.scheduleIndexFromId(index, nextPositionIdList.getOrNull(index))

                    val model = pages
                        ?.scheduleViewModelFromIndex(index, actualIndex)

                    val id = model
                        ?.key
                        ?.takeIf { actualIndex != null }

                    PositionViewModel.Schedule(
                        index = actualIndex,
                        id = id,
                        pageIndex = index,
                        day = model?.time
                    )
                }
            }

        return positionData.copy(
            dayPosition = currentDay ?: positionData.dayPosition,
            schedulePositions = schedulesNew,
            updates = currentDay?.let {
                listOf(
                    PositionUpdate(it, true)
                )
            },
            userSchedulePosition = positionIntent,
        )
    }

    open fun update(model: ScheduleDataViewModel?, positionData: PositionDataViewModel? = null, initializer: ScheduleInitializer? = null): PositionDataViewModel? {
        model ?: return null
        val nextPositionIdList = model
            .pages
            .map {
                generator.findNextPositionId(it, positionIntent)
            }

        val pageIndex = model.pages
                .indexOfFirst {
                    initializer?.getPage() == it.pageType.urlType
                }
                .coerceAtLeast(0)

        val positionDataOrNew = positionData ?: createPositionData(model, nextPositionIdList, pageIndex) ?: return null
        val currentPosition = positionIntent ?: return positionDataOrNew

        return updateForPosition(currentPosition, positionDataOrNew, model, nextPositionIdList)
    }

    open fun refreshPositions(oldData: ScheduleDataViewModel?, newData: ScheduleDataViewModel, positionData: PositionDataViewModel?, initializer: ScheduleInitializer?): PositionDataViewModel? {
        // Same page types as before
        val displayedSchedules = positionData
            ?.takeIf {
                val pagesOld = oldData
                        ?.pages
                        ?.map {
                            it.pageType
                        }
                val pagesNew = newData.pages
                        .map {
                            it.pageType
                        }
                pagesOld == pagesNew
            }
            ?.takeIf {
                // Page should still be valid
                newData.pages
                    .getOrNull(it.pagePosition.index) != null
            }
            ?.let {
                val oldSchedules = oldData
                    ?.pages
                    ?: emptyList()

                val newSchedules = newData
                    .pages

                val pageIndex = it.pagePosition.index
                val currentScheduleId = it.userSchedulePosition
                        ?.id

                val updatedSchedulePositions = it.schedulePositions
                        .toMutableList()

                var updatedDayPosition = it.dayPosition
                for (i in 0..<newSchedules.size) {
                    val oldSchedule = oldSchedules[i]
                    val newSchedule = newSchedules[i]

                    if (!oldSchedule.hasSameScheduleKeys(newSchedule)) {
                        var index: Int? = null
                        var id: Any? = null

                        if (currentScheduleId != null) {
                            index = newSchedule.scheduleIdIndexMap[currentScheduleId]
                            if (index != null) {
                                id = currentScheduleId
                            }

                            if (index == null && id == null) {
                                index = oldSchedule.scheduleIdIndexMap[currentScheduleId]
                                id = newSchedule.scheduleIndexIdMap[index]
                                if (index == null || id == null) {
                                    id = null
                                    index = null
                                }
                            }

                            if (index == null && id == null) {
                                index = updatedSchedulePositions[i].index
                                id = newSchedule.scheduleIndexIdMap[index]

                                if (index == null || id == null) {
                                    id = null
                                    index = null
                                }
                            }
                        }

                        if (index == null && id == null) {
                            val nextId = generator.findNextPositionId(newSchedule, it.userDayPosition)
                            if (nextId != NextPositionIdsGenerator.NoId) {
                                id = nextId
                                index = newSchedule.scheduleIdIndexMap[nextId]
                            }
                        }

                        if (index == null && (id == null || id is ZonedDateTime)) {
                            val positionId = updatedSchedulePositions[i].id
                            index = newSchedule.scheduleIdIndexMap[positionId]

                            if (index != null) {
                                id = positionId
                            }
                        }

                        val time = newSchedule.scheduleMap[id]?.time
                        if (time != null) {
                            if (i == pageIndex) {
                                val dayIndex = newData
                                    .days
                                    .indexFromDay(time)
                                updatedDayPosition = PositionViewModel.Day(dayIndex, time)
                            }

                            if (index != null && id != null) {
                                updatedSchedulePositions[i] = PositionViewModel.Schedule(index, id, i, time)
                            }
                        }
                    }
                }

                it.copy(
                    pagePosition = it.pagePosition
                        .copy(
                            day = updatedDayPosition.day
                        ),
                    dayPosition = updatedDayPosition,
                    schedulePositions = updatedSchedulePositions,
                    updates = listOf(
                        PositionUpdate(updatedDayPosition, false),
                        PositionUpdate(updatedSchedulePositions[pageIndex], false)
                    )
                )
            }

        if (displayedSchedules != null) {
            return displayedSchedules
        }

        val pageIndex = newData.pages
            .indexOfFirst {
                initializer?.getPage() == it.pageType.urlType
            }
            .coerceAtLeast(0)

        val nextPositionIdList = newData.pages
            .map {
                generator.findNextPositionId(it, null)
            }

        return createPositionData(newData, nextPositionIdList, pageIndex)
    }
}
