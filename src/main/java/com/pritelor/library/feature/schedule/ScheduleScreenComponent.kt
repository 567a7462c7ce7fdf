/*
 * Declares the schedule screen's shared view parts: the registry, theme and transformer, plus
 * factory methods for view models and empty views. DefaultSessionsScreenComponent reads the theme,
 * transformer and registry from this interface and calls createEmptyViewBuilder, so an
 * implementation supplies these to both screens.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.init.ScheduleNavParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.screen.ScreenComponent

interface ScheduleScreenComponent : ScreenComponent {

    val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry

    val theme: ScheduleTheme
    
    val viewModelTransformer: ScheduleViewModelTransformer

    /**
     * DefaultScheduleScreenComponent returns a new factory on each call.
     */
    fun createViewModelFactory(): MviViewModelFactory

    fun createEmptyViewBuilder(): ScheduleEmptyViewBuilder
    
    val navParser: ScheduleNavParser
}
