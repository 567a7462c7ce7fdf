/*
 * Builds section header holders for both day and TBA sections from one layout, sharing the theme
 * given at construction.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

internal class SectionViewHolderFactory(
    private val theme: ScheduleTheme
): ScheduleViewHolderFactory {

    /**
     * Listing two classes gives each its own view type in the registry, though both produce the
     * same SectionViewHolder.
     */
    override val viewModelClasses: List<KClass<out ScheduleSectionViewModel>> = listOf(
        DaySectionViewModel::class,
        TbaSectionViewModel::class
    )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // The view is returned unattached, with parent used only for its layout parameters.
        return LayoutInflater.from(parent.context).inflate(
            R.layout.item_schedule_section,
            parent,
            false
        ).let {
            // The theme is applied once per holder at creation, not on each bind, since bind only
            // changes the title text.
            SectionViewHolder(it, dateFormatter, backgroundScope, theme)
        }.apply {
            // Apply the theme at the end of init
            applyTheme()
        }
    }

}
