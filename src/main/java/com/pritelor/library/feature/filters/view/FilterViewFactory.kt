/*
 * Maps a filter kind to its widget, or null when none applies.
 */
package com.pritelor.library.feature.filters.view

import android.content.Context
import com.pritelor.library.feature.filters.types.FilterType

interface FilterViewFactory {

    fun createView(filterType: FilterType, context: Context): FilterView?
}
