/*
 * Builds gap rows. It holds the semantics, theme and analytics tracker shared by every gap holder
 * and declares the single model class it serves. On creation it inflates the gap layout, passes in
 * the caller's date formatter and background scope, and applies the theme once.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlinx.coroutines.CoroutineScope

class GapViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleTheme,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : ScheduleViewHolderFactory {

    override val viewModelClasses = listOf(DefaultScheduleGapViewModel::class)

    /**
     * actionViewRecycler and trackedNavigate are unused, because the gap holder opens navigation
     * itself through its click listener.
     */
    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        trackedNavigate: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope,
    ): ScheduleViewHolder<out ScheduleViewModel> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.schedule_gap_item, parent, false)
        // applyTheme runs here, once for each created holder, so theme colours are set at creation
        // and are not reapplied when the holder is rebound to another gap.
        return GapViewHolder(
            view,
            dateFormatter,
            backgroundScope,
            analyticsTrackUseCase,
            semantics,
            theme
        )
            .apply { applyTheme() }
    }
}
