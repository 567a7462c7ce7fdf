/*
 * Builds meeting rows for the schedule list. It declares ScheduleMeetingViewModel as the only view
 * model class it handles. For each holder it inflates item_meeting and passes along the shared
 * date formatter, background scope, semantics and theme.
 */
package com.pritelor.library.feature.meetings.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.meetings.R
import com.pritelor.library.feature.meetings.semantics.MeetingsSemantics
import com.pritelor.library.feature.meetings.view.model.ScheduleMeetingViewModel
import com.pritelor.library.feature.meetings.view.theme.MeetingTheme
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/** Creates [MeetingViewHolder] instances */
internal class MeetingViewHolderFactory(
    private val semantics: MeetingsSemantics,
    private val theme: MeetingTheme
) : ScheduleViewHolderFactory {
    override val viewModelClasses: List<KClass<ScheduleMeetingViewModel>> =
        listOf(
            ScheduleMeetingViewModel::class
        )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        openAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope,
    ): ScheduleViewHolder<out ScheduleViewModel> {

        // attachToRoot is false because the list attaches the row itself; parent is passed so the
        // layout params from the XML are resolved against it.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_meeting, parent, false)

        return MeetingViewHolder(
            itemView = itemView,
            dateFormatter = dateFormatter,
            backgroundScope = backgroundScope,
            semantics = semantics,
            theme = theme,
        ).apply {
            // The text colour is applied here, once per holder, and not in bind, since the theme
            // accent does not change between the items a recycled holder later shows.
            applyTextColor()
        }
    }
}
