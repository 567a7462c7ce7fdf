/*
 * Shows the empty-day row of the schedule list and sets its text to the view model's title. The
 * nested Factory reports TodayListEmptyVM as its only model class and builds this holder, ignoring
 * the formatter, action recycler, callback and scope it is given.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.databinding.TodayEmptyRowBinding
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Empty day list item with configurable message
 */
internal class TodayListEmptyVH(parent: ViewGroup,
                                private val binding: TodayEmptyRowBinding = TodayEmptyRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)) :
  ScheduleViewHolder<TodayListEmptyVM>(binding.root) {

  override fun bind(item: TodayListEmptyVM) {
    binding.textView.text = item.title
  }

  class Factory : ScheduleViewHolderFactory {

    /**
     * Built once per factory and returned unchanged on every read of viewModelClasses.
     */
    private val classes = listOf(TodayListEmptyVM::class)

    override val viewModelClasses: List<KClass<TodayListEmptyVM>> get() {
      return classes
    }

    override fun createViewHolder(parent: ViewGroup,
                                  dateFormatter: ScheduleDateFormatter,
                                  actionViewRecycler: ActionViewRecycler,
                                  onAction: ((ActionModel) -> Unit)?,
                                  backgroundScope: CoroutineScope): ScheduleViewHolder<out ScheduleViewModel> {
      // The default constructor argument inflates a new row that is not attached to the parent, so
      // the RecyclerView can add it itself.
      return TodayListEmptyVH(parent)
    }
  }
}
