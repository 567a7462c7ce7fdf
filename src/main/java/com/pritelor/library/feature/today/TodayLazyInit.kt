/*
 * Registers the today list's section and empty-state view holder factories with the schedule
 * screen's view holder registry when the lazy initializer runs for a TodayComponent.
 */
package com.pritelor.library.feature.today

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.today.view.TodayListEmptyVH
import com.pritelor.library.feature.today.view.TodayListSectionVH

class TodayLazyInit(private val product: Product) : LazyInitializer<TodayComponent>() {
    /**
     * Registration reads only the product's ScheduleScreenComponent, so that screen component must
     * be available from the product when this runs.
     */
    override fun initialize(component: TodayComponent) {
        val registry = product.getScreenComponent(ScheduleScreenComponent::class).viewHolderFactoryRegistry
        registry.register(TodayListSectionVH.Factory())
        registry.register(TodayListEmptyVH.Factory())
    }
}
