/*
 * Contract for setting up an EmptyView's states for a page type; onLoginClick defaults to null for
 * callers without a login action.
 */
package com.pritelor.library.feature.schedule.view.widget.empty

import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.selbero.azimov.view.emptyview.EmptyView

interface ScheduleEmptyViewBuilder {

    fun buildEmptyView(
        pageType: PageType?,
        emptyView: EmptyView,
        onLoginClick: (() -> Unit)? = null
    )
}
