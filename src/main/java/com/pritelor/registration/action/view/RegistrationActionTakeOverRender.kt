/*
 * Intercepts registration results that need user feedback and hands a model back through the
 * callback once that feedback is given. takeOver dispatches on the model's state: Success shows a
 * toast, Conflicted opens a drop/swap dialog, and Error leads to a login, a lock alert or a toast.
 * Toast paths delay the callback on a coroutine scope held by the instance. Each presentation
 * method is protected and open, so a subclass can replace any one of them.
 */
package com.pritelor.registration.action.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class RegistrationActionTakeOverRender(
    private val loginTakeOver: ((Activity, RegistrationActionModel, ((RegistrationActionModel) -> Unit)) -> Unit),
    private val registrationSemantics: RegistrationSemantics,
) : ActionTakeOverRender<RegistrationActionModel> {

    /**
     * Main dispatcher, so delayed callbacks run on the UI thread; its own Job ties these
     * coroutines to this render rather than to an activity.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Only these three states are intercepted; any other state, such as Toggle, returns false.
     */
    override fun shouldTakeOver(action: RegistrationActionModel): Boolean =
        action.state is RegistrationActionState.Success ||
            action.state is RegistrationActionState.Conflicted ||
            action.state is RegistrationActionState.Error

    override fun takeOver(
        activity: Activity,
        action: RegistrationActionModel,
        callback: (action: RegistrationActionModel) -> Unit,
    ) {
        super.takeOver(activity, action, callback)

        when (action.state) {
            is RegistrationActionState.Success -> showSuccessAlert(action, action.state, callback)
            is RegistrationActionState.Conflicted -> showConflictResolutionAlert(
                activity,
                action,
                action.state,
                callback,
            )
            is RegistrationActionState.Error -> showError(activity, action, action.state, callback)
            else -> Unit
        }
    }

    protected open fun showConflictResolutionAlert(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationActionState.Conflicted,
        callback: (action: RegistrationActionModel) -> Unit,
    ) {
        // Set once a button was pressed, so dismissing afterwards doesn't report a second result
        var handled = false
        AlertDialog.Builder(activity).run {
            setTitle(registrationSemantics.dropSwapConfirmationTitle())
            setMessage(registrationSemantics.dropSwapConfirmationMessage())

            // Confirming reports ResolveConflict with the registrations from the Conflicted state,
            // so the next step can act on them.
            setPositiveButton(registrationSemantics.dropSwapConfirmationConfirmButton()) { _, _ ->
                handled = true

                callback(
                    action.copy(
                        state = RegistrationActionState.ResolveConflict(state.conflictingRegistrations),
                    ),
                )
            }

            // Cancelling reports an Error whose bare Throwable has a null message, so if it comes
            // back through showError, the callback fires at once with no toast.
            setNegativeButton(registrationSemantics.dropSwapConfirmationCancelButton()) { _, _ ->
                handled = true

                callback(
                    action.copy(
                        state = RegistrationActionState.Error(Throwable()),
                    ),
                )
            }
            // Closing the dialog without pressing a button, for example with back, reports the
            // same Error result as cancel.
            setOnDismissListener {
                if (!handled) {
                    callback(
                        action.copy(
                            state = RegistrationActionState.Error(Throwable()),
                        ),
                    )
                }
            }

            create().show()
        }
    }

    protected open fun showError(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationActionState.Error,
        callback: (action: RegistrationActionModel) -> Unit,
    ) {
        when (val reason = state.reason) {
            is AuthenticationRegistrationException -> {
                // The callback is passed on, so the login takeover decides which model is
                // reported.
                loginTakeOver(
                    activity,
                    action,
                    callback,
                )
            }

            is ConflictRegistrationException -> {
                // Shows the exception's message; the OK button has no listener and only closes the
                // dialog.
                AlertDialog.Builder(activity).run {
                    setTitle(registrationSemantics.conflictLockAlertTitle())
                    setMessage(reason.message)

                    setPositiveButton(registrationSemantics.conflictLockAlertConfirmButton(), null)
                    create().show()
                    // Fires right after show, without waiting for the user to close the alert.
                    callback(action)
                }
            }

            else -> when (val msg = state.reason?.message) {
                // No message means no toast and an immediate callback; an empty message does the
                // same, and only non-empty text is shown.
                null -> callback(action)
                else -> {
                    if (msg.isNotEmpty()) {
                        AlertUtil.createToast()
                            .setMessage(msg)
                            .setDuration(IAlertBuilder.Duration.SHORT)
                            .show()

                        // Waits 1500 ms so the toast is visible before the callback moves the flow
                        // on.
                        scope.launch {
                            delay(1500L)
                            callback(action)
                        }
                    } else {
                        callback(action)
                    }
                }
            }
        }

        // Runs for every error reason, including authentication and lock errors, and logs
        // "Unknown" when the message is null.
        Log.error("RegTakeOverRender", "Exception during registration: ${state.reason?.message ?: "Unknown"}")
    }

    protected open fun showSuccessAlert(
        action: RegistrationActionModel,
        state: RegistrationActionState.Success,
        callback: (action: RegistrationActionModel) -> Unit,
    ) {
        // Same pattern as errors: "Added" shows a toast and calls back about 1.5 s later, while
        // null or "" calls back at once.
        when (val msg = state.message) {
            null -> callback(action)
            else -> {
                if (msg.isNotEmpty()) {
                    AlertUtil.createToast()
                        .setMessage(state.message)
                        .setDuration(IAlertBuilder.Duration.SHORT)
                        .show()

                    scope.launch {
                        delay(1500L)
                        callback(action)
                    }
                } else {
                    callback(action)
                }
            }
        }
    }
}
