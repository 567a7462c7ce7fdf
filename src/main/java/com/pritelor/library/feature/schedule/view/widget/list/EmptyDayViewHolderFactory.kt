/*
 * Creates holders for empty-day rows. It declares the single model class it serves and, when
 * asked, inflates the empty-day layout and wraps the view in an EmptyDayViewHolder.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope

class EmptyDayViewHolderFactory : ScheduleViewHolderFactory {

    override val viewModelClasses = listOf(DefaultScheduleEmptyDayViewModel::class)

    /**
     * Only parent is used here. The formatter, action recycler, navigation callback and scope are
     * part of the overridden signature but are ignored for this row type.
     */
    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        trackedNavigate: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope,
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // attachToRoot is false, so parent only supplies layout parameters and the list adds the
        // view itself later.
        return EmptyDayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_empty_day_item, parent, false))
    }

}
