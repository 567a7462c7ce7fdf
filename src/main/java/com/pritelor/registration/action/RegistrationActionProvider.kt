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

/**
 * Supplies every part of the registration action; adapter, use case and source are built once, on
 * first request.
 */
open class RegistrationActionProvider(
  private val context: Context,
  private val registrationComponent: RegistrationComponent
) : ActionProvider<RegistrationActionModel> {
  private val actionType = RegistrationActionType
  /**
   * createActionConfig is called here and again for the use case, so each gets its own call's
   * result.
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

  private val actionSource: Lazy<RegistrationActionSource> = lazy {
    RegistrationActionSource(registrationComponent.registrationRepository)
  }

  private val activePredicate: ActionActivePredicate = RegistrationActionActivePredicate

  /**
   * Unlike the cached parts, a new render is built on every call.
   */
  override fun b(): ActionTakeOverRender<RegistrationActionModel> {
    return RegistrationActionTakeOverRender(DefaultRegistrationLoginTakeOver(), registrationComponent.createSemantics())
  }

  /**
   * The type and predicate are shared singletons.
   */
  override fun c(): ActionType = actionType
  override fun f(): ActionActivePredicate = activePredicate

  override fun a(): ActionViewAdapter<RegistrationActionModel> {
    return actionViewAdapter.value
  }

  override fun d(): ActionSource<RegistrationActionModel> {
    return actionSource.value
  }

  override fun e(): ActionInvokeUseCase<RegistrationActionModel> {
    return actionInvokeUseCase.value
  }
}
