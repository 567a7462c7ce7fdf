/*
 * Runs an attendee login when a registration failed for lack of authentication, then reports a
 * model to the callback. Any other activity type, state or error reason sends the model back
 * unchanged at once. After login, unknown and denied outcomes return the original model, and
 * activation may return a retry model.
 */
package com.pritelor.registration.action.view

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.selbero.azimov.services.AttendeeApi

class DefaultRegistrationLoginTakeOver :
    ((
        Activity, RegistrationActionModel, ((RegistrationActionModel) -> Unit)) -> Unit
    ) {
    override fun invoke(
        activity: Activity,
        actionModel: RegistrationActionModel,
        callback: (action: RegistrationActionModel) -> Unit
    ) {
        val state = actionModel.state

        // The login call needs a FragmentActivity; the later checks smart-cast state so that
        // state.reason can be read.
        if (
            activity !is FragmentActivity
            || (state !is RegistrationActionState.Error)
            || (state.reason !is AuthenticationRegistrationException)
        ) {
            callback(actionModel)
            return
        }

        AttendeeApi.getInstance().login(
            activity,
            object : AttendeeApi.OnAttendeeActivatedListener {
                override fun onUnknown() {
                    callback(actionModel)
                }

                override fun onDenied() {
                    callback(actionModel)
                }

                // The casts below repeat what the guard proved, because smart casts on
                // actionModel.state do not carry into this listener.
                override fun onActivated(firstTime: Boolean) {
                    // Retry the registration that required login, if the exception carries one
                    callback(
                        ((actionModel.state as RegistrationActionState.Error).reason as AuthenticationRegistrationException).registration?.let {
                            RegistrationActionModel(it, RegistrationActionState.Toggle)
                        } ?: actionModel
                    )
                }
            }
        )
    }
}
