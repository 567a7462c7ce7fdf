/*
 * Supplies the user-facing texts of the filter screen. Three methods turn a count into a plural
 * string through the Android resources of the Context taken from Controller. The rest each pass a
 * SEMANTICS_filters_ key and a string resource to Settings.getStringOrDefaultResource. A subclass
 * can override the open methods to change the quantity label, the title and the two apply button
 * texts, while the others stay fixed.
 */
package com.pritelor.library.feature.filters.view.semantics

import android.content.Context
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

/**
 * Holds no state, so one instance can serve any number of views, and every call reads its text
 * afresh.
 */
open class FilterSemantics {
    fun getItemCountLabel(size: Int): String {
        val context: Context = Controller.getContext()
        // The size both picks the plural form and fills the format argument, so 1 and 5 can give
        // differently worded strings with the number inserted.
        return context.resources.getQuantityString(R.plurals.c, size, size)
    }

    open fun getQuantityLabel(size: Int): String {
        val context: Context = Controller.getContext()
        return context.resources.getQuantityString(R.plurals.b, size, size)
    }

    fun getSelectedCountLabel(size: Int): String {
        val context: Context = Controller.getContext()
        return context.resources.getQuantityString(R.plurals.d, size, size)
    }

    /**
     * Each getter pairs its own Settings key with its own resource, so renaming a key affects only
     * that one text.
     */
    open fun getFiltersTitle(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_title", R.string.r)

    open fun getApplyAllButtonText(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_apply_button_text_all", R.string.g)

    open fun getApplyNoneButtonText(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_apply_button_text_none", R.string.h)

    fun getCollapseDescription(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_collapse_description", R.string.i)

    fun getCollapsedDescription(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_collapsed_description", R.string.j)

    fun getViewErrorSubtitle(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_view_error_subtitle", R.string.s)

    fun getEmptyViewErrorTitle(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_empty_view_error_title", R.string.k)

    fun getExpandDescription(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_expand_description", R.string.l)

    fun getExpandedDescription(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_expanded_description", R.string.m)

    fun getMenuItemAppliedText(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_menu_item_text_applied", R.string.n)

    fun getMenuItemNotAppliedText(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_menu_item_text_not_applied", R.string.o)

    fun getResetText(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_reset", R.string.p)

    fun getTemporalFilterSubtitle(): String = Settings.getStringOrDefaultResource("SEMANTICS_filters_temporal_filter_subtitle", R.string.q)
}
