/*
 * Tracks LinkedIn sign-in state. login opens the login screen once per pending request and returns
 * a Single for the next status that publishStatus emits. logout clears the stored account and web
 * cookies, and it also runs on attendee logout.
 */
package com.pritelor.integration.linkedin

import android.webkit.CookieManager
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

open class LoginManager(private val accountManager: AccountManager) {

    private val statusSubject = PublishSubject.create<Boolean>()
    private val requested = AtomicBoolean()

    open fun isLoggedIn(): Boolean {
        val linkedInAccount = accountManager.loadAccount()
        // An expiry of 0, the default for a missing value, always fails this check, so such an
        // account counts as logged out.
        return linkedInAccount?.token != null && linkedInAccount.expires > System.currentTimeMillis()
    }

    init {
        Util.runOnMainThread {
            BusProvider.register(this)
        }
    }

    @Subscribe
    fun attendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        logout()
    }

    open fun login(): Single<Boolean> {
        // Only open the login screen if no login is already pending
        if (requested.getAndSet(true).not()) {
            Util.runOnMainThread {
                ReplaceInfoUtil.openNav(
                    Nav(
                        "/login_linkedin"
                    )
                )
            }
        }
        // The subject does not replay, so a Single subscribed after publishStatus fires waits for
        // the next status.
        return statusSubject.firstOrError()
    }

    open fun logout() {
        accountManager.saveAccount(null)
        CookieManager.getInstance().removeAllCookies(null)
    }

    fun publishStatus(status: Boolean) {
        // Cleared before emitting, so a login() made from a status handler opens the screen again.
        requested.set(false)
        statusSubject.onNext(status)
    }
}
