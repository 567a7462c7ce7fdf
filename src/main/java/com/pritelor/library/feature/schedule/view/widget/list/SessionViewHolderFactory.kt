/*
 * Builds SessionViewHolder rows for DefaultScheduleSessionViewModel items. The semantics, theme
 * and action-config provider are shared by every holder it creates. The date formatter, action
 * recycler, click handler and background scope are supplied on each createViewHolder call. Each
 * call inflates a fresh schedule_session_item view and reads the provider's layout config at that
 * moment.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * The view holder factory for [DefaultScheduleSessionViewModel] view models.
 */
class SessionViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleTheme,
    private val actionConfigProvider: ActionConfigProvider
) :
    ScheduleViewHolderFactory {
    /**
     * Built once, so viewModelClasses returns the same single-entry list on every read.
     */
    private val supportedModelClasses = listOf(DefaultScheduleSessionViewModel::class)

    override val viewModelClasses: List<KClass<DefaultScheduleSessionViewModel>> get() =
        this.supportedModelClasses

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionClickHandler: ((action: ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // attachToRoot is false because the RecyclerView attaches the view itself. The parent only
        // supplies the context and the layout params.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.schedule_session_item, parent, false)
        // extraDataBinding keeps its default, the status binding plus a highlight binding built
        // from this factory's theme and semantics.
        return SessionViewHolder(
            itemView = view,
            dateFormatter = dateFormatter,
            actionViewRecycler = actionViewRecycler,
            actionClickListener = actionClickHandler,
            backgroundScope = backgroundScope,
            semantics = this.semantics,
            theme = this.theme,
            actionLayoutConfig = this.actionConfigProvider.getLayoutConfig()
        )
    }
}
