/*
 * Supplies an optional page string for a schedule; implementations may return null.
 */
package com.pritelor.library.feature.schedule.view.init

interface ScheduleInitializer {

    fun getPage(): String?
}
