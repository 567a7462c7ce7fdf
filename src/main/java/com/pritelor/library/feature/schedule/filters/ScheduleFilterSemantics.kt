/*
 * Supplies the Schedule filter screen's visible strings by overriding FilterSemantics hooks. The
 * plural quantity label comes directly from Android resources through the Controller's context.
 * The title and both apply-button texts each pair a Settings key with a bundled string resource.
 * Each text is looked up on every call, not cached.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

/**
 * Semantics for the Schedule filters
 */
class ScheduleFilterSemantics : FilterSemantics() {

    override fun getQuantityLabel(quantity: Int): String {
        // quantity is passed twice: first to pick the plural form, then as the format argument, so
        // 3 selects the form for three and fills in 3.
        return Controller.getContext().resources.getQuantityString(
            R.plurals.schedulev2_filters_quantity,
            quantity,
            quantity
        )
    }

    override fun getFiltersTitle(): String {
        return Settings.getStringOrDefaultResource(
            "SEMANTICS_schedulev2_filters_title",
            R.string.schedulev2_filters_title
        )
    }

    override fun getApplyAllButtonText(): String {
        return Settings.getStringOrDefaultResource(
            "SEMANTICS_schedulev2_filters_apply_button_text_all",
            R.string.schedulev2_filters_apply_button_text_all
        )
    }

    override fun getApplyNoneButtonText(): String {
        return Settings.getStringOrDefaultResource(
            "SEMANTICS_schedulev2_filters_apply_button_text_none",
            R.string.schedulev2_filters_apply_button_text_none
        )
    }
}
