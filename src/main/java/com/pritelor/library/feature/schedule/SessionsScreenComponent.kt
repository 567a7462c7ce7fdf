/*
 * Declares what a sessions screen draws from its screen component: a theme, a factory for MVI view
 * models, and the helpers that parse navigation input, build the empty state and create list view
 * holders.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.library.feature.schedule.view.init.SessionsNavParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.screen.ScreenComponent

interface SessionsScreenComponent: ScreenComponent {
    val theme: ScheduleTheme
    val viewModelFactory: MviViewModelFactory
    val emptyViewBuilder: ScheduleEmptyViewBuilder
    val navParser: SessionsNavParser
    val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry
}
