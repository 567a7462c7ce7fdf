/*
 * Provides the document-link action: a LinkActionProvider that keeps the shared data source, view,
 * invoke and analytics wiring of its base class and adds only its type name and its icon and
 * label.
 */
package com.pritelor.library.feature.schedule.actions

import android.content.Context
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

class DocumentActionProvider(repo: ScheduleRepository,
                             context: Context,
                             product: Product,
                             private val semantics: ScheduleSemantics
): LinkActionProvider(repo, context, product) {

    companion object {
        /**
         * LinkActionType is a data class, so any other instance named "document_link" compares
         * equal to this one.
         */
        private val documentLinkType = LinkActionType("document_link")
    }

    /**
     * The same shared instance is returned on every read; the base class reads it lazily when it
     * builds its source.
     */
    override val type: LinkActionType get() {
        return documentLinkType
    }

    override fun getViewDefinitionStyle(): ViewDefinitionStyle {
        // The base class calls this on each viewAdapter read, so the icon and semantics text are
        // looked up again each time.
        return ViewDefinitionStyle(R.drawable.ic_document_link, semantics.documentLinkActionText)
    }

}
