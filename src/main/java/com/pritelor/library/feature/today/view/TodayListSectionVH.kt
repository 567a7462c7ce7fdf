/*
 * Binds a day-section header row in the schedule list. The title is set at once, while the date
 * label and its content description are formatted on the background scope and then applied on the
 * main dispatcher. Each bind cancels the formatting job from the previous bind. The nested factory
 * builds this holder for TodayListSectionVM items.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.databinding.TodaySectionDayRowBinding
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

class TodayListSectionVH(
    parent: ViewGroup,
    private val dateFormatter: ScheduleDateFormatter,
    private val backgroundScope: CoroutineScope,
    private val binding: TodaySectionDayRowBinding = TodaySectionDayRowBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : ScheduleViewHolder<TodayListSectionVM>(binding.root) {

    /**
     * The date formatting currently in flight for the bound item; it is null until the first bind.
     */
    private var job: Job? = null

    override fun bind(item: TodayListSectionVM) {
        binding.headerView.text = item.title

        // Clear the date text and content description until the formatted date is ready.
        binding.dateView.text = null
        binding.dateView.contentDescription = null

        // Rows are recycled, so a slower format started for an earlier item could otherwise finish
        // after this one and overwrite the new date.
        job?.cancel()
        job = backgroundScope.launch {
            val (label, contentDescription) = dateFormatter.formatTime(item.time)
            // The views are set on the main thread because the formatting runs on backgroundScope,
            // whose dispatcher is not known here.
            withContext(Dispatchers.Main) {
                binding.dateView.text = label
                binding.dateView.contentDescription = contentDescription
            }
        }
    }

    class Factory : ScheduleViewHolderFactory {
        /**
         * The action recycler and action callback are not passed on, because this header row takes
         * only the formatter and the scope.
         */
        override val viewModelClasses: List<KClass<TodayListSectionVM>> = listOf(TodayListSectionVM::class)
        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: ScheduleDateFormatter,
            actionViewRecycler: ActionViewRecycler,
            onAction: ((ActionModel) -> Unit)?,
            backgroundScope: CoroutineScope,
        ) = TodayListSectionVH(parent, dateFormatter, backgroundScope)
    }
}
