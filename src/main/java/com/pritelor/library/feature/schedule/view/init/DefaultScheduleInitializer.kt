/*
 * Holds an optional page string and returns it unchanged from getPage.
 */
package com.pritelor.library.feature.schedule.view.init

open class DefaultScheduleInitializer(private val page: String?) : ScheduleInitializer {
    override fun getPage(): String? {
        return page
    }
}
