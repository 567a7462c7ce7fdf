/*
 * Creates the view holder for sponsorship rows of the schedule list. The schedule list uses
 * viewModelClasses to pick this factory for SponsorshipViewModel items, then calls
 * createViewHolder, which inflates the sponsorship row layout and wraps it in a
 * SponsorshipViewHolder bound to the given background scope.
 */
package com.pritelor.library.feature.sponsorship.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class SponsorshipViewHolderFactory : ScheduleViewHolderFactory {
    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionOnClick: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the list attaches the row itself; passing the parent still
        // applies its layout params.
        val view = inflater.inflate(R.layout.item_schedule_sponsorship, parent, false)

        return SponsorshipViewHolder(view, backgroundScope)
    }

    /**
     * The getter builds a new one-element list on each access.
     */
    override val viewModelClasses: List<KClass<out ScheduleViewModel>> get() {
        return listOf(SponsorshipViewModel::class)
    }
}
