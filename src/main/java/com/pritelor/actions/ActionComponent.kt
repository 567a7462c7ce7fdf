package com.pritelor.actions

import android.content.Context
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.view.ActionsTheme
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.integration.domain.ActionDefaultUseCase
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionLoadUseCase
import com.pritelor.actions.integration.domain.ActionReactiveUseCase
import com.pritelor.actions.integration.view.DefaultActionsTheme
import com.pritelor.actions.integration.view.DefaultViewDefinitionFactory
import com.pritelor.core.AppComponent

/**
 * The actions feature: the registry where features register their action providers, and the use
 * cases that load, update and invoke actions through it.
 */
open class ActionComponent(protected val context: Context) : AppComponent {

    /**
     * Features register their [com.pritelor.actions.api.ActionProvider]s here.
     */
    open val actionRegistry: ActionRegistry = ActionRegistry()

    open val actionsTheme: ActionsTheme = DefaultActionsTheme()

    open val actionDefaultUseCase: ActionDefaultUseCase by lazy { ActionDefaultUseCase(actionRegistry) }

    open val actionLoadUseCase: ActionLoadUseCase by lazy { ActionLoadUseCase(actionRegistry) }

    open val actionReactiveUseCase: ActionReactiveUseCase by lazy { ActionReactiveUseCase(actionRegistry) }

    open val actionInvocationUseCase: ActionInvocationUseCase by lazy { ActionInvocationUseCase(actionRegistry) }

    init {
        // The view adapters of the features build their view definitions through this factory.
        ViewDefinitionFactory.factory = DefaultViewDefinitionFactory(actionsTheme)
    }
}
