/*
 * Decides how the registration action appears for a model. It hides the action after an error with
 * unknown status, for CannotRegister and for private sessions, and shows a generic view while the
 * state is unset. createViewDefinition runs these checks in order. Once the action is to be shown,
 * it asks createStyle for the icon, label and flags that match the loading state or status, then
 * hands them to the view definition factory.
 */
package com.pritelor.registration.action.view

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.createViewDefinition as createEmptyViewDefinition
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.feature.registration.R
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.util.privateSessionType

/**
 * The class is open so subclasses can override createStyle, and viewDefinitionFactory defaults to
 * ViewDefinitionFactory.factory but can be replaced.
 */
open class RegistrationActionViewAdapter(
    private val context: Context,
    private val config: RegistrationActionConfig,
    private val viewDefinitionFactory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewAdapter<RegistrationActionModel> {
    /**
     * This is resolved once at construction, so the app component must already provide
     * ActionComponent when the adapter is created; it is used only for the wait-listed color.
     */
    private val actionsTheme = Product.getInstance().getAppComponent(ActionComponent::class).actionsTheme

    override fun createViewDefinition(
        action: RegistrationActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {
        // An Error with a known status is not hidden here; it falls through and is styled from its
        // last known status.
        if (action.state is RegistrationActionState.Error && action.registration.status == null) {
            // This error occurred and we have no information on registration availability.
            return createEmptyViewDefinition(action, actionViewStyle)
        }
        if (action.registration.status == RegistrationStatus.CannotRegister) {
            // The user can never register, so do not even give the option.
            return createEmptyViewDefinition(action, actionViewStyle)
        }
        if (action.registration.objectIdentifier.objectType == privateSessionType) {
            // Private sessions get no registration action.
            return createEmptyViewDefinition(action, actionViewStyle)
        }

        // Unset is checked only after the three hide rules, so a CannotRegister or private-session
        // action stays hidden even before its state is known.
        if (action.state == RegistrationActionState.Unset) {
            // We can present a generic view, since we have no information.
            return viewDefinitionFactory.createDefault(action, actionViewStyle)
        }

        val viewDefinitionStyle = createStyle(action)
        // Loading views are built without the context; every other state, including an Error with
        // a known status, goes through createWithContext.
        return when (action.state) {
            is RegistrationActionState.Loading ->
                viewDefinitionFactory.create(
                    action,
                    actionViewStyle,
                    viewDefinitionStyle
                )
            else -> viewDefinitionFactory.createWithContext(
                context,
                action,
                actionViewStyle,
                viewDefinitionStyle
            )
        }
    }

    protected open fun createStyle(action: RegistrationActionModel): ViewDefinitionStyle {
        // Loading wins over status: for example, a Registered action in Loading shows the register
        // icon and the loading message, not the unregister label.
        if (action.state is RegistrationActionState.Loading) {
            return ViewDefinitionStyle(
                R.drawable.ic_registration_register,
                config.loadingMessage()
            )
        }

        // A null status and NotRegistered fall to the else branch and offer registration; so does
        // CannotRegister, though createViewDefinition hides it first.
        return when (action.registration.status) {
            RegistrationStatus.Registered -> ViewDefinitionStyle(
                R.drawable.ic_registration_registered,
                config.unregisterLabel(),
                active = true
            )
            RegistrationStatus.WaitListAvailable -> ViewDefinitionStyle(
                R.drawable.ic_registration_wait_list_available,
                config.waitListAvailableMessage()
            )
            // Wait-listed is marked active but tinted with the theme's disabled color.
            RegistrationStatus.WaitListed -> ViewDefinitionStyle(
                R.drawable.ic_registration_wait_listed,
                config.waitListedMessage(),
                primaryColor = actionsTheme.getDisabledColor(context),
                active = true
            )
            // Mandatory is shown but disabled, so the user cannot act on it.
            RegistrationStatus.Mandatory -> ViewDefinitionStyle(
                R.drawable.ic_registration_mandatory,
                config.mandatoryText(),
                enabled = false
            )
            RegistrationStatus.Invited -> ViewDefinitionStyle(
                R.drawable.ic_registration_register,
                config.invitedMessage()
            )
            else -> ViewDefinitionStyle(
                R.drawable.ic_registration_register,
                config.registerLabel()
            )
        }
    }
}
