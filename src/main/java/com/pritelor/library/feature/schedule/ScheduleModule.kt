package com.pritelor.library.feature.schedule

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent2
import com.pritelor.core.util.getScreenComponent2
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.schedule.view.details.ScheduleDetailSection
import com.pritelor.library.feature.sponsorship.DefaultSponsorshipAppComponent
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponentLazyInit
import com.pritelor.library.feature.today.TodayComponent
import com.pritelor.library.feature.today.TodayLazyInit
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * The Schedule module.
 * 
 * @see ScheduleModule
 * @see DefaultScheduleAppComponent
 */
open class ScheduleModule(
    private val context: Context,
    protected val product: Product
) : Module {

    private val actionActivePredicates: () -> Set<ActionActivePredicate> = { emptySet() }
    
    override val name: String = "schedule"

    /**
     * Read from a string resource while the module is being constructed, so the context must be
     * usable at that point.
     */
    override val version: String = context.getString(R.string.schedule_version)

    /**
     * Each instance is created eagerly when this array is built. The filters component is the only
     * one without an initializer.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> {
        return arrayOf(
            ComponentBundle(
                component = ScheduleAppComponent::class,
                instance = DefaultScheduleAppComponent(product = product),
                initializer = ScheduleAppComponentLazyInit(context = context, product = product)
            ),
    
            ComponentBundle(
                component = FiltersAppComponent::class,
                instance = FiltersAppComponent()
            ),

            ComponentBundle(
                component = SponsorshipAppComponent::class,
                instance = DefaultSponsorshipAppComponent(product = product),
                initializer = SponsorshipAppComponentLazyInit()
            )
        )
    }
    
    /**
     * DefaultSessionsScreenComponent looks up ScheduleScreenComponent through the product for its
     * theme, transformer and registry. Dropping the schedule entry would break the sessions
     * screen.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> {
        return arrayOf(
            ComponentBundle(
                component = ScheduleScreenComponent::class,
                instance = DefaultScheduleScreenComponent(product),
            ),
            ComponentBundle(
                component = FiltersScreenComponent::class,
                instance = FiltersScreenComponent(product),
            ),
            ComponentBundle(
                component = SessionsScreenComponent::class,
                instance = DefaultSessionsScreenComponent(product),
            ),

            ComponentBundle(
                component = TodayComponent::class,
                instance = TodayComponent(context, product),
                initializer = TodayLazyInit(product)
            ),
        )
    }

    /**
     * The key "session_info" selects this builder. The three components are looked up each time a
     * section is built, not when the map is created.
     */
    override fun getDetailsSectionBuilders(): Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection> {
        return mapOf(
            "session_info" to { cursor, detailsView, dataObject ->
                ScheduleDetailSection(
                    cursor = cursor,
                    detailsView = detailsView,
                    parent = dataObject,
                    actionComponent = product.getAppComponent2(ActionComponent::class),
                    scheduleAppComponent = product.getAppComponent2(ScheduleAppComponent::class),
                    scheduleScreenComponent = product.getScreenComponent2(ScheduleScreenComponent::class)
                )
            }
        )
    }
}
