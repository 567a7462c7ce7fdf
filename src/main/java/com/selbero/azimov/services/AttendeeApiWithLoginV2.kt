/*
 * Adds an Authenticator on top of username and password login. It shows a login dialog, runs the
 * synchronous login, and reports the outcome both through an Rx Observable and through the
 * finishListener saved by startLoginFlow.
 */
package com.selbero.azimov.services

import androidx.fragment.app.FragmentActivity

import com.pritelor.auth.authentication.Authenticator
import com.pritelor.auth.view.LoginV2DialogFragment
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.util.Util

import io.reactivex.Completable
import io.reactivex.Observable

open class AttendeeApiWithLoginV2 : AttendeeApiWithUsernamePassword(), Authenticator {

    override fun startLoginFlow(activity: FragmentActivity?, listener: OnFinishListener?) {
        val fragmentManager = activity?.supportFragmentManager
        // If a dialog tagged "login" is already showing, the call returns early, so repeated
        // requests neither stack dialogs nor replace the pending listener.
        if (fragmentManager?.findFragmentByTag("login") != null)
            return

        finishListener = listener
        Util.runOnMainThread {
            // Showing a dialog after the activity's state is saved would throw, so in that case
            // nothing is shown.
            if (activity != null && !activity.supportFragmentManager.isStateSaved) {
                LoginV2DialogFragment().show(activity.supportFragmentManager, "login")
            }
        }
    }

    override fun login(username: String, password: String) =
        Observable.create<Boolean> { emitter ->
            syncLogin(Controller.appContext, username, password, object : OnFinishListener {
                override fun onFinish(result: Boolean?) {
                    // The Observable treats a null result as failure, while the listener still
                    // receives the raw value.
                    val success = result == true
                    emitter.onNext(success)
                    emitter.onComplete()
                    finishListener?.onFinish(result)
                }
            })
        }

    override fun logOut(): Completable {
        finishListener?.onFinish(null)
        return Completable.complete()
    }
}
