/*
 * Runs LinkedIn photo and profile imports for an attendee and signs in first when needed. Each
 * import goes through checkLogin, which either runs the import at once or shows a login dialog and
 * runs it only after a successful result. The import subscribes a use-case Single on the io
 * scheduler and reports through the caller's listener. The helper listens on the event bus for
 * attached dialogs and attendee logout, and dispose cancels pending work, logs out and unregisters
 * it.
 */
package com.pritelor.integration.linkedin

import android.app.Activity
import androidx.fragment.app.DialogFragment
import com.pritelor.integration.linkedin.auth.LinkedInAuthenticationRequest
import com.pritelor.integration.linkedin.auth.LoginResult
import com.pritelor.integration.linkedin.domain.ImportPhotoUseCase
import com.pritelor.integration.linkedin.domain.ImportProfileUseCase
import com.squareup.otto.Subscribe
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.DialogPostWrapper
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

open class LinkedInImportHelper(private val component: LinkedInComponent,
                                private val importPhotoUseCase: ImportPhotoUseCase = component.importPhotoUseCase,
                                private val importProfileUseCase: ImportProfileUseCase = component.importProfileUseCase,
                                private val loginManager: LoginManager = component.loginManager) {

    /**
     * Registration goes through the main thread, and the subscriber methods below receive nothing
     * until it has run.
     */
    init {
        Util.runOnMainThread {
            BusProvider.register(this)
        }
    }

    /**
     * Held weakly so a dismissed dialog can be collected; onAttachDialog replaces it whenever the
     * bus posts a DialogPostWrapper.
     */
    protected var dialogFragmentRef = WeakReference<DialogFragment>(null)
        private set
    protected val disposables = CompositeDisposable()

    /**
     * Maps the login dialog's result: Cancelled reports null, Retry and Error report false, and
     * Success runs block. The activity is held weakly while the dialog is open, so if it has been
     * destroyed by then the listener gets false.
     */
    protected fun checkLogin(activity: Activity, onFinishListener: OnFinishListener,
                             block: (Activity, OnFinishListener) -> Unit) {
        if (loginManager.isLoggedIn()) {
            block(activity, onFinishListener)
        } else {
            val activityRef = WeakReference(activity)
            LinkedInAuthenticationRequest(component).showLoginDialog(activity) {
                when (it) {
                    is LoginResult.Cancelled -> {
                        onFinishListener.onFinish(null)
                    }
                    is LoginResult.Retry -> {
                        onFinishListener.onFinish(false)
                    }
                    is LoginResult.Error -> {
                        if (!it.message.isNullOrBlank()) {
                            (AlertUtil.createToast()
                                    .setMessage(
                                            it.message)).show()
                        }
                        onFinishListener.onFinish(false)
                    }
                    is LoginResult.Success -> {
                        (activityRef.get()?.run {
                            block(
                                    this,
                                    onFinishListener)
                        }
                                ?: onFinishListener.onFinish(false))
                    }
                }

            }
        }
    }

    open fun importPhoto(attendeeApi: AttendeeApi, activity: Activity, onFinishListener: OnFinishListener) {
        // No observeOn is applied, so this chain does not move onError and onSuccess back to the
        // main thread.
        checkLogin(activity, onFinishListener) { _, finishListener ->
            disposables.plusAssign(
                    importPhotoUseCase.importPhotoAttendeeExtensions()
                            .subscribeOn(Schedulers.io())
                            .subscribeBy(onError = {
                                finishListener.onFinish(false)
                            }, onSuccess = { ext ->
                                attendeeApi.updateProfile(ext, null, finishListener)
                            })
            )
        }
        // Posted right after checkLogin returns, so the attached dialog is dismissed whether the
        // import has finished, is still running or is waiting on the login dialog.
        Util.runOnMainThread {
            dialogFragmentRef.get()?.dismiss()
        }
    }

    open fun importProfile(attendeeApi: AttendeeApi, activity: Activity, onFinishListener: OnFinishListener) {
        // Results go to a social profile listener built from the activity that checkLogin passes
        // in; after a login, that is the still-alive activity from the weak reference.
        checkLogin(activity, onFinishListener) { checkedActivity, finishListener ->
            attendeeApi.createSocialProfileListener(checkedActivity, finishListener).let { profileListener ->
                disposables.plusAssign(
                        importProfileUseCase.importProfileAttendeeExtensions()
                                .subscribeOn(Schedulers.io())
                                .subscribeBy(onError = {
                                    profileListener.onError(null)
                                }, onSuccess = { ext ->
                                    profileListener.onProfileFetched(ext)
                                })
                )
            }
        }
        Util.runOnMainThread {
            dialogFragmentRef.get()?.dismiss()
        }
    }

    /**
     * clear cancels in-flight imports but leaves the composite usable for later ones. logout wipes
     * the stored account, so the next import shows the login dialog again.
     */
    open fun dispose() {
        disposables.clear()
        loginManager.logout()
        dialogFragmentRef.clear()
        Util.runOnMainThread {
            try {
                BusProvider.unregister(this)
            } catch (e: IllegalArgumentException) {
                // Already unregistered by an earlier dispose.
            }
        }
    }

    @Subscribe
    fun onAttachDialog(postWrapper: DialogPostWrapper) {
        dialogFragmentRef = WeakReference(postWrapper.dialog)
    }

    @Subscribe
    fun onAttendeeLogout(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        dispose()
    }
}
