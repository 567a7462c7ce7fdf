/*
 * Turns schedule domain data (items grouped by session group, optionally inside pages) into view
 * models for the schedule list. Each item is converted by a transformer looked up by the item's
 * class: init registers five defaults, and registerTransformer replaces any earlier entry for the
 * same class. createSchedulePageViewModel walks each group and emits a section header followed by
 * its items, or a header plus an empty-day placeholder. Along the way it records key-to-model,
 * key-to-position and position-to-key maps. toScheduleViewModels builds a flat list instead, and
 * the two Rx transformers only map each upstream emission through these functions.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultEventDayViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

open class ScheduleViewModelTransformer(
    private val semantics: ScheduleSemantics,
    private val config: ScheduleConfig,
) {

    /**
     * Keyed by the exact Java class, so a subclass of a registered item class finds no
     * transformer.
     */
    private val transformers: MutableMap<Class<out ScheduleItem>, ScheduleItemViewModelTransformer<*, *>> =
        mutableMapOf()

    private val myAgendaTitle = semantics.agendaEmptyDayTitle
    private val myAgendaSubtitle = semantics.agendaEmptyDaySubtitle

    private val scheduleTitle = semantics.scheduleEmptyDayTitle
    private val scheduleSubtitle = semantics.scheduleEmptyDaySubtitle

    /**
     * Only MY_AGENDA and SCHEDULE pages get a placeholder; any other page type returns null, which
     * leaves the empty group with just its header.
     */
    open fun createEmptyDayViewModel(
        pageType: PageType,
        sectionViewModel: ScheduleSectionViewModel
    ): ScheduleEmptyDayViewModel? {
        return when (pageType) {
            PageType.Defaults.MY_AGENDA -> {
                DefaultScheduleEmptyDayViewModel(
                    title = myAgendaTitle,
                    subtitle = myAgendaSubtitle,
                    day = sectionViewModel.time,
                )
            }
            PageType.Defaults.SCHEDULE -> {
                DefaultScheduleEmptyDayViewModel(
                    title = scheduleTitle,
                    subtitle = scheduleSubtitle,
                    day = sectionViewModel.time,
                )
            }
            else -> null
        }
    }

    /**
     * If two transformers report the same itemClass, the one registered later replaces the earlier
     * one.
     */
    init {
        registerTransformer(SessionViewModelTransformer())
        registerTransformer(SponsorshipViewModelTransformer())
        registerTransformer(GapViewModelTransformer())
        registerTransformer(PrivateSessionViewModelTransformer())
        registerTransformer(InviteSessionViewModelTransformer())
    }

    fun registerTransformer(transformer: ScheduleItemViewModelTransformer<*, *>) {
        transformers[transformer.itemClass.java] = transformer
    }

    open fun createEventDayViewModel(
        eventDay: EventDay
    ): EventDayViewModel {
        return DefaultEventDayViewModel(
            day = eventDay.day,
            hasSessions = eventDay.isAllDay,
        )
    }

    open fun createScheduleViewModel(
        scheduleItem: ScheduleItem,
        sectionViewModel: ScheduleSectionViewModel,
    ): ScheduleViewModel? {
        // Only ActionCloneable items carry actions; every other item is passed on with null
        // actions.
        val (item, actionsByType) = if (scheduleItem is ActionCloneable) {
            scheduleItem to scheduleItem.getActionsByType()
        } else {
            scheduleItem to null
        }

        // The cast is unchecked. When no transformer is registered for the item's class, the
        // result is null, and callers skip null results.
        return (transformers[item::class.java] as? ScheduleItemViewModelTransformer<ScheduleItem, ScheduleViewModel>)
            ?.createViewModel(item, sectionViewModel, actionsByType)
    }

    /**
     * Positions are assigned as follows: a header takes the current index, each row takes the next
     * one, and the index then advances by one more. For example, group A has two items and group B
     * is empty on a MY_AGENDA page. A's header is 0 and its items are 1 and 2; B's header is 3 and
     * its placeholder is 4. A key seen twice keeps only its last model and position.
     */
    open fun createSchedulePageViewModel(
        page: Page,
    ): SchedulePageViewModel {
        val scheduleIdToViewModelMap = mutableMapOf<Any, ScheduleViewModel>()
        val scheduleIdtoAdapterPositionMap = mutableMapOf<Any, Int>()
        val scheduleAdapterPositiontoIdMap = mutableMapOf<Int, Any>()

        var index = 0
        var isEmpty = true

        for (entry in page.groupedSessions) {
            val sessionGroup: SessionGroup = entry.key

            var eventDayViewModel: ScheduleSectionViewModel? = null
            var isDayEmpty = true

            entry.value.forEach { scheduleItem ->
                if (scheduleItem is FilteredScheduleItem) return@forEach

                // The header is created lazily on the first unfiltered item. A group whose items
                // are all filtered therefore falls through to the empty-day branch.
                if (eventDayViewModel == null) {
                    eventDayViewModel = createSectionViewModel(sessionGroup)

                    scheduleIdToViewModelMap[eventDayViewModel!!.key] = eventDayViewModel!!
                    scheduleIdtoAdapterPositionMap[eventDayViewModel!!.key] = index
                    scheduleAdapterPositiontoIdMap[index] = eventDayViewModel!!.key
                }

                val scheduleViewModel = createScheduleViewModel(
                    scheduleItem,
                    eventDayViewModel!!,
                )

                if (scheduleViewModel != null) {
                    scheduleIdToViewModelMap[scheduleViewModel.key] = scheduleViewModel
                    scheduleIdtoAdapterPositionMap[scheduleViewModel.key] = ++index
                    scheduleAdapterPositiontoIdMap[index] = scheduleViewModel.key
                }

                // Any unfiltered item marks the day and the page as non-empty, even when no
                // transformer produced a view model for it.
                isEmpty = false
                isDayEmpty = false
            }

            if (isDayEmpty) {
                if (eventDayViewModel == null) {
                    eventDayViewModel = createSectionViewModel(sessionGroup)

                    scheduleIdToViewModelMap[eventDayViewModel!!.key] = eventDayViewModel!!
                    scheduleIdtoAdapterPositionMap[eventDayViewModel!!.key] = index
                    scheduleAdapterPositiontoIdMap[index] = eventDayViewModel!!.key
                }

                val scheduleEmptyDayViewModel = createEmptyDayViewModel(
                    page.pageType,
                    eventDayViewModel!!,
                )

                if (scheduleEmptyDayViewModel != null) {
                    scheduleIdToViewModelMap[scheduleEmptyDayViewModel.key] = scheduleEmptyDayViewModel
                    scheduleIdtoAdapterPositionMap[scheduleEmptyDayViewModel.key] = ++index
                    scheduleAdapterPositiontoIdMap[index] = scheduleEmptyDayViewModel.key
                }
            }

            // Moves past the group's last row so the next group's header gets a position of its
            // own.
            index++
        }

        // A page with no unfiltered item in any group ends up with empty maps, which drops its
        // headers and placeholders too.
        if (isEmpty) {
           scheduleIdToViewModelMap.clear()
           scheduleIdtoAdapterPositionMap.clear()
           scheduleAdapterPositiontoIdMap.clear()
        }

        return SchedulePageViewModel(
            name = page.name,
            scheduleMap = scheduleIdToViewModelMap,
            scheduleIdIndexMap = scheduleIdtoAdapterPositionMap,
            scheduleIndexIdMap = scheduleAdapterPositiontoIdMap,
            pageType = page.pageType,
            filterId = page.filterId,
            authState = page.authState,
        )
    }

    open fun pageListTransformer(): ObservableTransformer<List<Page>, List<SchedulePageViewModel>> =
        ObservableTransformer { upstream: Observable<List<Page>> ->
            upstream.map { pageList ->
                toPageViewModels(pageList)
            }
        }

    open fun toPageViewModels(pageList: List<Page>): List<SchedulePageViewModel> {
        // Returns no pages only when every page has no groups. Otherwise each page is converted in
        // order, including pages with no groups.
        if (pageList.all { it.groupedSessions.isEmpty() }) return emptyList()
        return pageList.map {
            createSchedulePageViewModel(it)
        }
    }

    /**
     * A DaySessionGroup gets a dated header; any other group gets the single TbaSectionViewModel
     * object.
     */
    open fun createSectionViewModel(sessionGroup: SessionGroup): ScheduleSectionViewModel =
        if (sessionGroup is DaySessionGroup) {
            DaySectionViewModel(day = sessionGroup.day)
        } else {
            TbaSectionViewModel
        }

    open fun sessionsMapTransformer(): ObservableTransformer<Map<SessionGroup, List<ScheduleItem>>, List<ScheduleViewModel>> =
        ObservableTransformer { upstream: Observable<Map<SessionGroup, List<ScheduleItem>>> ->
            upstream.map { sessionsMap ->
                toScheduleViewModels(sessionsMap)
            }
        }

    /**
     * Unlike the page version, this adds a header for every group even when all its items are
     * filtered, adds no empty-day placeholder and records no positions.
     */
    open fun toScheduleViewModels(groupedSessions: Map<SessionGroup, List<ScheduleItem>>): List<ScheduleViewModel> {

        val scheduleViewModels = mutableListOf<ScheduleViewModel>()

        for (entry in groupedSessions) {
            val sessionGroup: SessionGroup = entry.key
            val eventDayViewModel = createSectionViewModel(sessionGroup)

            scheduleViewModels.add(eventDayViewModel)

            entry.value.forEach { scheduleItem ->
                if (scheduleItem is FilteredScheduleItem) return@forEach

                val scheduleViewModel = createScheduleViewModel(
                    scheduleItem,
                    eventDayViewModel,
                )

                if (scheduleViewModel != null) {
                    scheduleViewModels.add(scheduleViewModel)
                }
            }
        }

        return scheduleViewModels
    }
}
