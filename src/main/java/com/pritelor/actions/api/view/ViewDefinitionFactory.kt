/*
 * Builds an ActionElementViewDefinition for an action and style, either from a ViewDefinitionStyle
 * (with or without a target Context) or from defaults alone.
 */
package com.pritelor.actions.api.view

import android.content.Context
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle

interface ViewDefinitionFactory {
    fun create(
        action: ActionModel,
        style: ActionViewStyle,
        viewStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition

    fun createWithContext(
        targetContext: Context,
        action: ActionModel,
        style: ActionViewStyle,
        viewStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition

    fun createDefault(action: ActionModel, style: ActionViewStyle): ActionElementViewDefinition

    companion object {
        /**
         * Shared instance that must be assigned before it is first read, since reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        lateinit var factory: ViewDefinitionFactory
    }
}
