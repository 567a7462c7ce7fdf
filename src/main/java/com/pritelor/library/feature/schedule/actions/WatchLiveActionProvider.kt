/*
 * Provides the watch-live action as a LinkActionProvider. The base class does the data loading,
 * rendering, invocation and tracking, and this class adds the "watch_live" type and its icon and
 * text.
 */
package com.pritelor.library.feature.schedule.actions

import android.content.Context
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

class WatchLiveActionProvider(
    repo: ScheduleRepository,
    context: Context,
    product: Product,
    private val semantics: ScheduleSemantics
): LinkActionProvider(repo, context, product) {
    companion object {
        /**
         * Held in the companion, so each provider of this class returns the same instance.
         */
        private val watchLiveType = LinkActionType("watch_live")
    }

    override val type: LinkActionType get() {
        return watchLiveType
    }

    override fun getViewDefinitionStyle(): ViewDefinitionStyle {
        // Combines a fixed drawable with the live-action text from the provided semantics.
        return ViewDefinitionStyle(R.drawable.ic_watch_live, semantics.watchLiveActionText)
    }

}
