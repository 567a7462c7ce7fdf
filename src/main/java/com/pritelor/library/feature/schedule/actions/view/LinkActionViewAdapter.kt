/*
 * Picks how a link action is drawn. Actions without a usable URL get the factory's default view
 * definition. Actions with a URL get one built with the context and this adapter's view definition
 * style.
 */
package com.pritelor.library.feature.schedule.actions.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.createViewDefinition
import com.pritelor.library.feature.schedule.actions.data.LinkActionModel

open class LinkActionViewAdapter(
	private val context: Context,
	private val viewDefinitionStyle: ViewDefinitionStyle,
	private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewAdapter<LinkActionModel> {

	override fun createViewDefinition(
		action: LinkActionModel,
		actionViewStyle: ActionViewStyle
	): ActionElementViewDefinition {

		return when {
			// A null, empty or whitespace-only URL counts as missing and falls back to the
			// default.
			action.url.isNullOrBlank() -> factory.createDefault( action, actionViewStyle )
			else -> factory.createWithContext( context, action, actionViewStyle, viewDefinitionStyle )
		}
	}
}
