/*
 * Registers several titled states on one EmptyView, picking the set by page type. For My Agenda it
 * sets state 0 for an empty agenda and state 2 asking the user to log in, whose button runs the
 * caller's login callback and then records a login analytics event. Every other page gets a single
 * state 0 for an empty schedule. Both branches then add a state -1 for errors, which has no icon
 * and no button.
 */
package com.pritelor.library.feature.schedule.view.widget.empty

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.analytics.MyAgendaLoginTrackEvent
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.model.Theme
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Open, with theme, semantics and the analytics use case protected, so a subclass that overrides
 * buildEmptyView can build its own states from the same dependencies.
 */
open class DefaultScheduleEmptyViewBuilder(
    protected val theme: ScheduleTheme,
    protected val semantics: ScheduleSemantics,
    private val config: ScheduleConfig,
    protected val analyticsTrackUseCase: AnalyticsTrackUseCase
) : ScheduleEmptyViewBuilder {

    // Configures the empty-view variants (by state number) for the page; My Agenda also gets a login prompt.
    override fun buildEmptyView(
        pageType: PageType?,
        emptyView: EmptyView,
        onLoginClick: (() -> Unit)?
    ) {
        // A null pageType never equals MY_AGENDA, so it takes the generic schedule branch.
        if (pageType == PageType.Defaults.MY_AGENDA) {
            val loginIcon = Theme.DrawableBuilder.forResource(R.drawable.ic_my_agenda_empty)
                .build()
            // DrawableBuilder can yield null, so tinting is skipped by the safe call and null is
            // passed on to setIcon.
            loginIcon?.setTint(theme.emptyViewIconColor())
            EmptyView.Builder.of(emptyView)
                .setState(0)
                .setTitle(semantics.agendaEmptyTitle)
                .setMessage(semantics.agendaEmptySubtitle)
                .setIcon(loginIcon)
                .build()

            val icon = Theme.DrawableBuilder.forResource(R.drawable.ic_my_agenda_login)
                .build()
            icon?.setTint(theme.emptyViewIconColor())

            EmptyView.Builder.of(emptyView)
                .setState(2)
                .setTitle(semantics.agendaLoginRequiredEmptyTitle)
                .setMessage(semantics.agendaLoginRequiredEmptySubtitle)
                .setIcon(icon)
                .setButton({
                        // The callback may be null; in that case the button only records the
                        // analytics event. When it is set, it runs before the event is tracked.
                        onLoginClick?.invoke()
                        if (pageType == PageType.Defaults.MY_AGENDA) {
                            analyticsTrackUseCase.trackEvent(MyAgendaLoginTrackEvent())
                        }
                    }, semantics.agendaLoginButtonText)
                .build()
        } else {
            val icon = Theme.DrawableBuilder.forResource(R.drawable.ic_schedule_empty)
                .build()
            icon?.setTint(theme.emptyViewIconColor())

            EmptyView.Builder.of(emptyView)
                .setState(0)
                .setTitle(semantics.scheduleEmptyViewEmptyTitle)
                .setMessage(semantics.scheduleEmptyViewEmptySubtitle)
                .setIcon(icon)
                .build()
        }
        // Variant shared by every page type.
        EmptyView.Builder.of(emptyView)
            .setState(-1)
            .setTitle(semantics.scheduleEmptyViewErrorTitle)
            .setMessage(semantics.scheduleEmptyViewErrorSubtitle)
            .build()
    }
}
