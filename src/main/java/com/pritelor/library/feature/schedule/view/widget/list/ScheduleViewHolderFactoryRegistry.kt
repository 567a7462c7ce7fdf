/*
 * Maps view model classes to factories and turns them into integer view types.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlin.reflect.KClass

open class ScheduleViewHolderFactoryRegistry {
    private val factoriesByClass =
        mutableMapOf<KClass<out ScheduleViewModel>, ScheduleViewHolderFactory>()

    /**
     * A view type is a class's position in insertion order; values keep that order with one entry
     * per class, so getFactory(getViewType(c)) returns c's factory.
     */
    fun getFactory(viewType: Int) = factoriesByClass.values.elementAtOrNull(viewType)
        ?: error("No ScheduleViewHolderFactory registered for viewType of $viewType")

    fun getViewType(viewModelClass: KClass<out ScheduleViewModel>) = factoriesByClass.keys.indexOf(viewModelClass)
        .takeIf { it > -1 }
        ?: error("No ScheduleViewHolderFactory registered for ScheduleViewModel of $viewModelClass")

    /**
     * Registering a class again replaces its factory but keeps its position, so existing view
     * types stay valid.
     */
    fun register(factory: ScheduleViewHolderFactory) {
        factory.viewModelClasses.forEach {
            factoriesByClass[it] = factory
        }
    }
}
