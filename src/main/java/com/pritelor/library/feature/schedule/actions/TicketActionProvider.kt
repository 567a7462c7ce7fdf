/*
 * Provides the ticket-link action on top of LinkActionProvider, which handles the source, view
 * adapter, invoke use case and analytics render. This class chooses only the "ticket_link" type
 * and its icon and label.
 */
package com.pritelor.library.feature.schedule.actions

import android.content.Context
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

class TicketActionProvider(repo: ScheduleRepository,
                           context: Context,
                           product: Product,
                           private val semantics: ScheduleSemantics
): LinkActionProvider(repo, context, product) {

    companion object {
        /**
         * A single type instance is shared by every provider of this class; equality still goes by
         * name.
         */
        private val ticketLinkType = LinkActionType("ticket_link")
    }

    override val type: LinkActionType get() {
        return ticketLinkType
    }

    override fun getViewDefinitionStyle(): ViewDefinitionStyle {
        // The label comes from ScheduleSemantics, so the wording depends on the semantics this
        // provider was given.
        return ViewDefinitionStyle(R.drawable.ic_ticket_link, semantics.ticketLinkActionText)
    }

}
