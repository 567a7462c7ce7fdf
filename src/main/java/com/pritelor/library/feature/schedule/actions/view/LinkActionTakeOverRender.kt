/*
 * Opens a link action's URL from an activity, records an analytics event for the opening, and then
 * hands the action back through the callback.
 */
package com.pritelor.library.feature.schedule.actions.view

import android.app.Activity
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.schedule.actions.analytics.LinkActionTrackEvent
import com.pritelor.library.feature.schedule.actions.data.LinkActionModel
import com.pritelor.library.feature.schedule.asDataObject
import com.pritelor.library.feature.sponsorship.view.LinkUtil

open class LinkActionTakeOverRender(
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : ActionTakeOverRender<LinkActionModel> {

	override fun shouldTakeOver(action: LinkActionModel): Boolean {
		// A null, empty or blank URL, or a cleared opening flag, gives false, so no take-over
		// happens.
		return !action.url.isNullOrBlank() && action.isOpening
	}

	override fun takeOver(
		activity: Activity,
		action: LinkActionModel,
		callback: (LinkActionModel) -> Unit
	) {
		if(action.url != null) {
			LinkUtil.launchLink( action.url!!, activity )
			trackAction( action )
		}

		// The callback runs even when the URL is null, so the caller always gets the action back.
		callback( action )
	}

	protected open fun trackAction( action: LinkActionModel ) {
		//track opening the link
		val contextDataObject = action.identifier.asDataObject()

		if(contextDataObject != null) {
			analyticsTrackUseCase.trackEvent(
				LinkActionTrackEvent(
					dataObject = contextDataObject,
					actionModel = action
				)
			)
		}
	}
}
