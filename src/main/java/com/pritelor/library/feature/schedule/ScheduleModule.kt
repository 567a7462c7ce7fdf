/*
 * Describes the schedule module to the host: its name, a version read from a string resource, the
 * app and screen components it provides (each keyed by class) and one details-section builder. The
 * appComponents, screenComponents and detailsSectionBuilders getters build new arrays, maps and
 * component instances on every read. The schedule and sponsorship app components come with lazy
 * initializers, and so does the Today screen component.
 */
package com.pritelor.library.feature.schedule

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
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
     * This is read once, from resources, during construction, so the context must already be able
     * to resolve strings.
     */
    override val version: String = context.getString(R.string.schedule_version)

    /**
     * This is a getter, so each read builds a new DefaultScheduleAppComponent and a new
     * ScheduleAppComponentLazyInit, the latter with its default empty block.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> get() {
        return arrayOf(
            ComponentBundle(
                kClass = ScheduleAppComponent::class,
                component = DefaultScheduleAppComponent(product = product),
                lazyInitializer = ScheduleAppComponentLazyInit(context = context, product = product)
            ),
    
            ComponentBundle(
                kClass = FiltersAppComponent::class,
                component = FiltersAppComponent()
            ),

            ComponentBundle(
                kClass = SponsorshipAppComponent::class,
                component = DefaultSponsorshipAppComponent(product = product),
                lazyInitializer = SponsorshipAppComponentLazyInit()
            )
        )
    }
    
    /**
     * DefaultSessionsScreenComponent later resolves ScheduleScreenComponent through the product,
     * so it relies on that entry from this same array being available there.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> get() {
        return arrayOf(
            ComponentBundle(
                kClass = ScheduleScreenComponent::class,
                component = DefaultScheduleScreenComponent(product),
            ),
            ComponentBundle(
                kClass = FiltersScreenComponent::class,
                component = FiltersScreenComponent(product),
            ),
            ComponentBundle(
                kClass = SessionsScreenComponent::class,
                component = DefaultSessionsScreenComponent(product),
            ),

            ComponentBundle(
                kClass = TodayComponent::class,
                component = TodayComponent(context, product),
                lazyInitializer = TodayLazyInit(product)
            ),
        )
    }

    /**
     * The map has a single key, "session_info". Each call to its lambda resolves the
     * ActionComponent, the ScheduleAppComponent and the ScheduleScreenComponent from the product
     * at that moment, and returns a new ScheduleDetailSection built on the given cursor, view and
     * data object.
     */
    override val detailsSectionBuilders: MutableMap<String, (Cursor, DetailsView, DataObject) -> DetailsSection?> get() {
        return mutableMapOf(
            "session_info" to { cursor, detailsView, dataObject ->
                ScheduleDetailSection(
                    sectionInfo = cursor,
                    view = detailsView,
                    dataObject = dataObject,
                    actionComponent = product.getAppComponent(ActionComponent::class),
                    scheduleAppComponent = product.getAppComponent(ScheduleAppComponent::class),
                    scheduleScreenComponent = product.getScreenComponent(ScheduleScreenComponent::class)
                )
            }
        )
    }
}
