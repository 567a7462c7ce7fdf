/*
 * Connects the registration action to the actions framework. It exposes the action's type, active
 * predicate, view adapter, data source, invoke use case and take-over render. The adapter, source
 * and use case are built lazily from the registration component on first access and then reused.
 * The take-over render is rebuilt on every read.
 */
package com.pritelor.registration.action

import android.content.Context
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.registration.RegistrationComponent
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.action.data.RegistrationActionSource
import com.pritelor.registration.action.domain.RegistrationActionUseCase
import com.pritelor.registration.action.view.DefaultRegistrationLoginTakeOver
import com.pritelor.registration.action.view.RegistrationActionTakeOverRender
import com.pritelor.registration.action.view.RegistrationActionViewAdapter

open class RegistrationActionProvider(
  private val context: Context,
  private val registrationComponent: RegistrationComponent
) : ActionProvider<RegistrationActionModel> {
  private val actionType = RegistrationActionType
  /**
   * Built on the first read of viewAdapter; it and the use case each get their config from a
   * separate createActionConfig call.
   */
  private val actionViewAdapter: Lazy<RegistrationActionViewAdapter> = lazy {
    RegistrationActionViewAdapter(context, registrationComponent.createActionConfig())
  }

  private val actionInvokeUseCase: Lazy<RegistrationActionUseCase> = lazy {
    RegistrationActionUseCase(
      registrationComponent.createActionConfig(),
      registrationComponent.createUseCase()
    )
  }

  /**
   * Touches the component's registration repository only when source is first read, not when the
   * provider is constructed.
   */
  private val actionSource: Lazy<RegistrationActionSource> = lazy {
    RegistrationActionSource(registrationComponent.registrationRepository)
  }

  private val predicate: ActionActivePredicate = RegistrationActionActivePredicate

  /**
   * Nothing is cached here. Every access builds a new render around a fresh default login
   * take-over and whatever createSemantics returns.
   */
  override val takeOverRender: ActionTakeOverRender<RegistrationActionModel> get() {
    return RegistrationActionTakeOverRender(DefaultRegistrationLoginTakeOver(), registrationComponent.createSemantics())
  }

  override val type: ActionType get() = actionType
  override val activePredicate: ActionActivePredicate get() = predicate

  override val viewAdapter: ActionViewAdapter<RegistrationActionModel> get() {
    return actionViewAdapter.value
  }

  override val source: ActionSource<RegistrationActionModel> get() {
    return actionSource.value
  }

  override val invokeUseCase: ActionInvokeUseCase<RegistrationActionModel> get() {
    return actionInvokeUseCase.value
  }
}
