/*
 * Builds the schedule screen's parts from a Product. The app components are looked up from the
 * product on first use and then kept. The theme, the view-model transformer and the view-holder
 * factory registry are each built once on first read and reused after that. The fragment, the
 * view-model factory and the empty-view builder are created new on each access. The transformer,
 * the registry and the empty-view builder all read semantics and config through the same
 * appComponent getter, so the product must be able to return a ScheduleAppComponent by the time
 * any of them is first used.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.schedule.view.MviScheduleViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.init.DefaultScheduleNavParser
import com.pritelor.library.feature.schedule.view.init.ScheduleNavParser
import com.pritelor.library.feature.schedule.view.theme.DefaultScheduleTheme
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.DefaultScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.EmptyDayViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.GapViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.widget.list.SectionViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolderFactory
import com.pritelor.mvi.model.MviViewModelFactory

/**
 * The default [ScheduleScreenComponent].
 *
 * @property product the current [Product].
 */
open class DefaultScheduleScreenComponent(
    protected open val product: Product
) : ScheduleScreenComponent {
    
    /**
     * The lookup is deferred, so the product need not hold the component while this object is
     * being constructed; once resolved, the value is kept for the life of this instance.
     */
    private val appComponentLazy: Lazy<ScheduleAppComponent> = lazy {
        product.getAppComponent(ScheduleAppComponent::class.java)
    }

    private val actionComponentLazy: Lazy<ActionComponent> = lazy {
        product.getAppComponent(ActionComponent::class.java)
    }

    private val analyticsComponentLazy: Lazy<AnalyticsComponent> = lazy {
        product.getAppComponent(AnalyticsComponent::class.java)
    }

    /**
     * A single parser is created with this instance and returned on every read.
     */
    override val navParser: ScheduleNavParser = DefaultScheduleNavParser()

    /**
     * This is a getter, so each read returns a new fragment instance.
     */
    override val fragment: ScheduleFragment
        get() = ScheduleFragment()

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    override val path: String
        get() = "/schedulev2"

    override fun onRelease() {}

    /**
     * It is built once, so the empty-view builder and every factory in the registry receive the
     * same theme object.
     */
    private val themeLazy: Lazy<ScheduleTheme> = lazy {
        DefaultScheduleTheme()
    }
    override val theme: ScheduleTheme
        get() = themeLazy.value

    /**
     * This getter is public and open, and every lazy value below reads the component through it,
     * so an override changes the semantics, config and action config those values are built from.
     */
    open val appComponent: ScheduleAppComponent
        get() = appComponentLazy.value

    protected open val actionComponent: ActionComponent
        get() = actionComponentLazy.value

    protected open val analyticsComponent: AnalyticsComponent
        get() = analyticsComponentLazy.value

    /**
     * It is built once, from the semantics and config of whichever appComponent is in effect on
     * first read.
     */
    private val viewModelTransformerLazy: Lazy<ScheduleViewModelTransformer> = lazy {
        ScheduleViewModelTransformer(
            semantics = appComponent.semantics,
            config = appComponent.config
        )
    }
    override val viewModelTransformer: ScheduleViewModelTransformer
        get() = viewModelTransformerLazy.value

    /**
     * Each call returns a new factory, but all of them share the one cached transformer.
     */
    override fun createViewModelFactory(): MviViewModelFactory {
        return MviScheduleViewModelFactory(actionComponent, appComponent, viewModelTransformer)
    }

    /**
     * Each call returns a new builder that wires in the cached theme and the analytics track use
     * case.
     */
    override fun createEmptyViewBuilder(): ScheduleEmptyViewBuilder {
        return DefaultScheduleEmptyViewBuilder(
            theme = theme,
            semantics = appComponent.semantics,
            config = appComponent.config,
            analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase
        )
    }

    /**
     * It is filled once, on first read, with four factories (session, section, empty day and gap).
     * DefaultSessionsScreenComponent reads this same registry through ScheduleScreenComponent, so
     * both screens end up with the same instances.
     */
    private val viewHolderFactoryRegistryLazy: Lazy<ScheduleViewHolderFactoryRegistry> =
        lazy {
            ScheduleViewHolderFactoryRegistry().apply {
                register(
                    SessionViewHolderFactory(
                        semantics = appComponent.semantics,
                        theme = theme,
                        actionConfigProvider = appComponent.actionConfigProvider
                    )
                )
                register(SectionViewHolderFactory(theme))
                register(EmptyDayViewHolderFactory())
                register(
                    GapViewHolderFactory(
                        semantics = appComponent.semantics,
                        theme = theme,
                        analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase
                    )
                )
            }
        }
    override val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry
        get() = viewHolderFactoryRegistryLazy.value
}
