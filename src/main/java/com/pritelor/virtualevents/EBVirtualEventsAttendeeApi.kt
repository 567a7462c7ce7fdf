/*
 * Adapts the proxy attendee API to the eventbase auth source. The listener passed to
 * startLoginFlow is stored, and later login results and logouts are reported to it. login runs
 * syncLogin and reports each outcome twice: once to the Rx subscriber and once to the stored
 * listener. LinkedIn sign-in and linking go through the product's LinkedInComponent import helper.
 * Every other network falls back to the superclass.
 */
package com.pritelor.virtualevents

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.pritelor.auth.authentication.Authenticator
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.pritelor.auth.view.LoginV2DialogFragment
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.SocialNetwork
import com.selbero.azimov.util.Util
import io.reactivex.Completable
import io.reactivex.Observable

class EBVirtualEventsAttendeeApi(
    private val product: Product
) : ProxyAttendeeApi(), Authenticator {
    /**
     * Log user out
     */
    override fun logOut(): Completable {
        // Logout makes no remote call. It notifies the stored listener with null and completes
        // immediately.
        getFinishListener()?.onFinish(null)
        return Completable.complete()
    }

    /**
     * Attempt to login User
     */
    override fun login(username: String, password: String): Observable<Boolean> {
        // The login runs anew for each subscription. It emits exactly one Boolean and then
        // completes.
        return Observable.create { emitter ->
            syncLogin(Controller.appContext,
                username,
                password,
                object : OnFinishListener {
                    override fun onFinish(success: Boolean?) {
                        // A null result counts as failure; for example, success = null emits
                        // false.
                        if (success == true) {
                            emitter.onNext(true)
                        } else {
                            emitter.onNext(false)
                        }
                        emitter.onComplete()

                        // The stored listener gets the raw result, which may be null, after the
                        // subscriber has already completed.
                        getFinishListener()?.onFinish(success)
                    }
                })
        }
    }

    /**
     * Start login flow
     */
    override fun startLoginFlow(activity: FragmentActivity, listener: OnFinishListener?) {
        // This overwrites any previous listener, so only the latest login flow hears later login
        // or logout results.
        this.finishListener = listener

        // The dialog is shown on the main thread, because fragment transactions must run there.
        Util.runOnMainThread {
            LoginV2DialogFragment().show(
                activity.supportFragmentManager,
                "login"
            )
        }
    }

    override fun loginWithNetwork(
        activity: Activity,
        source: SocialNetwork,
        onFinishListener: OnFinishListener
    ) {
        // The network is matched by its string form, so only an exact "linkedin" takes the import
        // path.
        when (source.toString()) {
            "linkedin" -> {
                // LinkedIn sign-in imports the profile photo, with this API passed as the account
                // to update.
                product.getAppComponent(LinkedInComponent::class)
                    .createImportHelper()
                    .importPhoto(this, activity, onFinishListener)
            }
            else -> super.loginWithNetwork(activity, source, onFinishListener)
        }
    }

    override fun startSocialProfileSync(activity: Activity, onFinishListener: OnFinishListener) {
        product.getAppComponent(LinkedInComponent::class)
            .createImportHelper()
            .importProfile(this, activity, onFinishListener)
    }

    override fun linkNetwork(
        activity: Activity,
        network: SocialNetwork?,
        onFinishListener: OnFinishListener
    ) {
        // The network may be null; null.toString() yields "null", so a null network falls through
        // to the superclass.
        when (network.toString()) {
            "linkedin" -> {
                startSocialProfileSync(activity, onFinishListener)
            }
            else -> super.linkNetwork(activity, network, onFinishListener)
        }
    }
}
