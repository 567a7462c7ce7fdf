/*
 * Connects the attendee login flows to a proxy authentication service. attemptLogin checks the
 * network, validates the form fields, shows a progress dialog and calls syncLogin with a listener
 * that stores the credentials and dismisses the dialog. tryAutoLogin reuses those stored
 * credentials and clears them after an explicit failure. performExternalLogin runs
 * authService.login on an IO coroutine, maps the two known proxy errors to alerts and a failed
 * response, and reports the result on the main thread. Every launched job is kept in jobs so that
 * performLogout can cancel all of them.
 */
package com.pritelor.proxy.auth

import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pritelor.config.AUTH
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.R
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.services.AttendeeApiWithExternalAuth
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ProxyAttendeeApi(
    val authService: AuthService = ProxyAuthService(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job()),
    val proxyHelper: ProxyHelper = ProxyHelper(),
    val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler()
) : AttendeeApiWithExternalAuth() {
    /**
     * Weak reference, so the progress dialog is not kept alive by this object after its activity
     * is gone.
     */
    private var dialogRef: WeakReference<DialogFragment?> = WeakReference(null)
    /**
     * Jobs are only added, never removed, so the list also holds jobs that have already finished.
     */
    private val jobs: ArrayList<Job> = ArrayList()
    private val appInfo: AppInfo = Product.getInstance()
        .getAppComponent(AppInfoProvider::class.java)
        .createInfo()

    /**
     * Preferences are scoped per event, keyed by appInfo.eventCode, or by the R.string.pid
     * resource when there is no event code.
     */
    val preference: Preference = Product.getInstance()
        .getAppComponent(SecureStorage::class.java)
        .getEventPreference(appInfo.eventCode ?: Controller.getContext().getString(R.string.pid))

    override fun attemptLogin(activity: FragmentActivity, attendeeAuthView: View, tilUsername: TextInputLayout,
        tilPassword: TextInputLayout, onFinishListener: OnFinishListener
    ) {
        // With no network the method returns without showing a dialog and without calling
        // onFinishListener.
        if (!NetworkUtil.isNetworkAvailable()) return

        val userName = getTrimmedTextFrom(attendeeAuthView, tilUsername.editText)
        val userPassword = getTrimmedText(tilPassword.editText)

        if (!validateFields(attendeeAuthView, tilUsername, tilPassword, userName, userPassword)) return

        val dialog = DialogController.createProgressDialog(activity.getString(R.string.logging_in), 0)
        dialog.show(activity.supportFragmentManager, null)
        dialogRef = WeakReference<DialogFragment?>(dialog)

        syncLogin(activity, userName, userPassword, object : OnFinishListener {
            override fun onFinish(success: Boolean?) {
                // success is nullable, so null counts as a failure here and no credentials are
                // stored.
                if (success == true) {
                    preference.putString2("external_username", userName)
                    preference.putString2("external_password", userPassword)
                }

                Util.runOnMainThread {
                    val dialogFragment = dialogRef.get()
                    if (dialogFragment != null) {
                        // The dialog is dismissed only while it is still attached and the activity
                        // is not finishing.
                        if (dialogFragment.isAdded && !activity.isFinishing) {
                            dialogFragment.dismiss()
                        }
                    }
                }

                // The caller's listener is called on the current thread, not inside the
                // main-thread block above.
                onFinishListener.onFinish(success)
            }
        })
    }

    override fun tryAutoLogin(listener: OnFinishListener?, useCustomAlertDialog: Boolean): Boolean {
        val userName = preference.getString2("external_username", "")
        val userPassword = preference.getString2("external_password", "")

        // Auto-login starts only when both stored values are non-null and non-empty.
        if (userName != null && userName.isNotEmpty() && userPassword != null && userPassword.isNotEmpty()) {
            val context = Controller.getContext()
            syncLogin(context, userName, userPassword, object : OnFinishListener {
                override fun onFinish(success: Boolean?) {
                    // Only an explicit false clears the stored credentials, so a null result keeps
                    // them for the next attempt.
                    if (success == false) {
                        preference.remove2("external_username")
                        preference.remove2("external_password")
                    }

                    listener?.onFinish(success)
                }
            })

            // true means a login was started, and its outcome arrives later through the listener.
            return true
        } else if (useCustomAlertDialog && listener != null) {
            // With no stored credentials, the listener is called only when useCustomAlertDialog is
            // set and a listener was given.
            listener.onFinish(false)
        }

        return false
    }

    override fun performExternalLogin(
        context: Context,
        username: String,
        password: String,
        onFinishListener: AttendeeApiWithExternalAuth.OnLoginWithExternalAuthFinishListener
    ) {
        val job = coroutineScope.launch {
            val loginResponse = try {
                authService.login(username, password)
            } catch (e: MissingClusterGroupException) {
                proxyHelper.showAlert()
                AuthService.LoginResponse(false, "", "")
            } catch (e: ProxyHttpErrorException) {
                proxyHttpMessageHandler.showErrorAlert(e.requestUrl, e.errorCode, e.writeMethod, e.fallbackErrorMessage)
                AuthService.LoginResponse(false, "", "")
            }

            // This child of the IO job delivers the result on the main thread, and cancelling the
            // parent job also cancels it.
            launch(Dispatchers.Main) {
                onFinishListener.onFinished(loginResponse.success, loginResponse.userId, loginResponse.userToken)
            }
        }

        jobs.add(job)
    }

    override fun getExternalAuthToken(): String {
        // Returns an empty string when AUTH has no token.
        return AUTH.getExternalAuthToken() ?: ""
    }

    override fun performLogout() {
        super.performLogout()

        // Each job is cancelled with a cause message, and the cancelled jobs stay in the list.
        jobs.forEach {
            it.cancel(CancellationException("Logout was called."))
        }
    }
}
