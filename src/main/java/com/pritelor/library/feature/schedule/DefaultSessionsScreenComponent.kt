/*
 * Builds the sessions screen. Its nav parser, fragment, path and view-model factory are its own.
 * Its theme, view-model transformer, empty-view builder and view-holder factory registry are
 * borrowed from the ScheduleScreenComponent that the product returns. The borrowed component is
 * looked up on first use and then kept, so these shared pieces follow whatever that component
 * returns, for example the cached theme and registry of DefaultScheduleScreenComponent.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.schedule.view.MviSessionsViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.SessionsFragment
import com.pritelor.library.feature.schedule.view.init.DefaultSessionsNavParser
import com.pritelor.library.feature.schedule.view.init.SessionsNavParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.mvi.model.MviViewModelFactory

/**
 * The default [SessionsScreenComponent].
 *
 * @property product the current [Product].
 */
open class DefaultSessionsScreenComponent(
    protected open val product: Product
) : SessionsScreenComponent {

    private val appComponentLazy: Lazy<ScheduleAppComponent> = lazy {
        product.getAppComponent(ScheduleAppComponent::class.java)
    }

    protected open val appComponent: ScheduleAppComponent
        get() = appComponentLazy.value

    private val actionComponentLazy: Lazy<ActionComponent> = lazy {
        product.getAppComponent(ActionComponent::class.java)
    }

    protected open val actionComponent: ActionComponent
        get() = actionComponentLazy.value
    
    /**
     * Reading theme, viewModelTransformer, emptyViewBuilder or viewHolderFactoryRegistry requires
     * the product to hold a ScheduleScreenComponent at that point.
     */
    private val scheduleScreenComponentLazy: Lazy<ScheduleScreenComponent> = lazy {
        product.getScreenComponent(ScheduleScreenComponent::class.java)
    }
    
    private val scheduleScreenComponent: ScheduleScreenComponent
        get() = scheduleScreenComponentLazy.value
    
    override val navParser: SessionsNavParser = DefaultSessionsNavParser()

    /**
     * This is a getter, so each read returns a new fragment.
     */
    override val fragment: SessionsFragment
        get() = SessionsFragment()

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    override fun onRelease() {}

    override val path: String
        get() = "/sessions"

    override val theme: ScheduleTheme
        get() = scheduleScreenComponent.theme

    /**
     * It is open, and viewModelFactory reads it, so an override changes the transformer used by
     * new sessions view models.
     */
    open val viewModelTransformer: ScheduleViewModelTransformer
        get() = scheduleScreenComponent.viewModelTransformer

    /**
     * This is a getter, so each read builds a new factory.
     */
    override val viewModelFactory: MviViewModelFactory
        get() = MviSessionsViewModelFactory(
            actionComponent, appComponent, viewModelTransformer
        )

    /**
     * Each read calls createEmptyViewBuilder on the schedule component, so it does not return a
     * cached builder.
     */
    override val emptyViewBuilder: ScheduleEmptyViewBuilder
        get() = scheduleScreenComponent.createEmptyViewBuilder()
    
    override val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry
        get() = scheduleScreenComponent.viewHolderFactoryRegistry
}
