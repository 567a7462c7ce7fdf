/*
 * Supplies the color for each action role (background, foreground, primary, on-primary, disabled,
 * active) by looking up one fixed color resource through Theme.getColor with the caller's context.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import com.pritelor.actions.api.view.ActionsTheme
import com.pritelor.actions.runtime.R
import com.selbero.azimov.model.Theme

class DefaultActionsTheme: ActionsTheme {

	/**
	 * Nothing is cached, so every call performs a fresh lookup against the context it is given.
	 */
	override fun getBackgroundColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_background)
	}

	override fun getForegroundColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_foreground)
	}

	override fun getPrimaryColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_primary)
	}

	override fun getOnPrimaryColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_on_primary)

	}

	override fun getDisabledColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_disabled)
	}

	override fun getActiveColor(context: Context): Int {
		return Theme.getColor(context, R.color.actions_active)
	}

}
