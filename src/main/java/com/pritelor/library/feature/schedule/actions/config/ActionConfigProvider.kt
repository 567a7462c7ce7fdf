/*
 * Supplies which action types appear as primary and secondary actions.
 */
package com.pritelor.library.feature.schedule.actions.config

interface ActionConfigProvider {
    fun getLayoutConfig(): ActionLayoutConfig
}
