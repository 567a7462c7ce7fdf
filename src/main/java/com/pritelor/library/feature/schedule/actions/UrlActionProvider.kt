/*
 * Provides the plain URL action. The repository, context and product go straight to
 * LinkActionProvider, and this subclass sets only the "url_link" type and the icon and text used
 * for its view.
 */
package com.pritelor.library.feature.schedule.actions

import android.content.Context
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

class UrlActionProvider(repo: ScheduleRepository,
                        context: Context,
                        product: Product,
                        private val semantics: ScheduleSemantics
): LinkActionProvider(repo, context, product) {

    companion object {
        /**
         * The data-class name is the key that DefaultActionConfigProvider matches against the
         * layout JSON.
         */
        private val urlLinkType = LinkActionType("url_link")
    }

    override val type: LinkActionType get() {
        return urlLinkType
    }

    override fun getViewDefinitionStyle(): ViewDefinitionStyle {
        // Read again each time the base class builds a view adapter.
        return ViewDefinitionStyle(R.drawable.ic_url_link, semantics.urlLinkActionText)
    }

}
