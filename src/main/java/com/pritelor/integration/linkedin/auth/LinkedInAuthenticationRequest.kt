/*
 * Runs an OAuth 2 login in a LinkedIn web dialog and reports one LoginResult through a stored
 * callback. showLoginDialog stores the callback and shows the dialog on the main thread, and the
 * dialog then calls handleUrl as pages load. On the first redirect to the service's callback URL,
 * handleUrl checks the state and exchanges the code for a token on a background thread. The token
 * is resolved to a person and saved as an account. Success, errors, retries and cancellation all
 * pass through deliverResult, which clears the callback and logs out on anything but success.
 */
package com.pritelor.integration.linkedin.auth

import android.app.Activity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.R
import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.integration.linkedin.view.LinkedInLoginDialog
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthAsyncRequestCallback
import com.github.scribejava.core.oauth.OAuth20Service
import com.selbero.azimov.services.ThreadManager
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * An opionated helper class that adapts LinkedIn's API and android
 * life-cycle management to obtain an access token.
 */
internal class LinkedInAuthenticationRequest(
  private val component: LinkedInComponent,
  private val service: OAuth20Service = component.createOAuthService()
) : LinkedInLoginDialog.AuthListener {

  /**
   * A weak reference to the login dialog allows dismissing it when a result is delivered
   */
  private var dialogRef: WeakReference<LinkedInLoginDialog> = WeakReference<LinkedInLoginDialog>(null)
  /**
   * Guards against multiple redirects
   */
  private var redirectHandled = false
  /**
   * The login callback
   */
  private var callback: LinkedInCallback = {}

  /**
   * The lock only covers posting to the main thread. Resetting the callback to a no-op means a
   * later delivery for the same login does not reach the caller again.
   */
  @Synchronized private fun deliverResult(result: LoginResult) {
    Util.runOnMainThread {
      dialogRef.get()?.dismiss()
      callback(result)
      callback = {}
      if (result !is LoginResult.Success) {
        component.loginManager.logout()
      }
    }
  }

  /**
   * A null code fails at once with the configured login error message and makes no token request.
   */
  private fun requestAccessToken(service: OAuth20Service, code: String?) {
    if (code == null) {
      deliverResult(LoginResult.Error(component.oAuthSettings.loginErrorMessage, null))
    } else {
      // The progress update is posted to the main thread because this block runs on a worker
      // thread.
      ThreadManager.getInstance().execute {
        Util.runOnMainThread {
          dialogRef.get()?.apply {
            showProgress()
            setUrlText(context.getString(R.string.loading))
          }
        }
        service.getAccessToken(code,
            object : OAuthAsyncRequestCallback<OAuth2AccessToken> {
              override fun onThrowable(throwable: Throwable) {
                Log.verbose("LinkedInAttendeeApi", throwable.message)
                deliverResult(LoginResult.Error(null, throwable))
              }

              override fun onCompleted(response: OAuth2AccessToken) {
                resolveAccountFromToken(response).apply {
                  deliverResult(LoginResult.Success(first, second))
                }
              }
            })
      }
    }
  }

  /**
   * blockingGet blocks the calling thread until the user lookup finishes. Expiry is absolute
   * wall-clock milliseconds, so expiresIn 3600 gives the current time plus 3,600,000.
   */
  private fun resolveAccountFromToken(token: OAuth2AccessToken): Pair<Person, LinkedInAccount> {
    val person = component.linkedInService.getUserId(token.accessToken).blockingGet()
    val account = LinkedInAccount(
        person.id,
        token.accessToken,
        token.refreshToken,
        System.currentTimeMillis() + TimeUnit.SECONDS
            .toMillis(token.expiresIn.toLong())
    )
    with(component) {
      // A new service is built here only to read its default scope, which is stored as the
      // authorized scope.
      accountManager.setAuthorizedScope(createOAuthService().defaultScope)
      accountManager.saveAccount(account)
    }
    return person to account
  }

  override fun shouldOverrideUrl(view: WebView, url: String): Boolean =
      super<LinkedInLoginDialog.AuthListener>.shouldOverrideUrl(view, url)

  override fun shouldOverrideHtml(html: String): Boolean =
      super<LinkedInLoginDialog.AuthListener>.shouldOverrideHtml(html)

  override fun onReceivedError(
    view: WebView,
    request: WebResourceRequest,
    error: WebResourceError
  ) = super<LinkedInLoginDialog.AuthListener>.onReceivedError(view, request, error)

  /**
   * This legacy error overload asks for a retry, while the newer overload keeps the interface
   * default.
   */
  override fun onReceivedError(
    view: WebView,
    errorCode: Int,
    description: String,
    failingUrl: String
  ) {
    deliverResult(LoginResult.Retry)
  }

  override fun onCancel() = deliverResult(LoginResult.Cancelled)

  @Suppress("DEPRECATION")
  override fun handleUrl(view: WebView, url: String): Boolean {
    // This is true only when the previous call was not handled and the URL starts with the
    // callback. For three matching URLs in a row, it gives true, false, then true. Any
    // non-matching URL resets it to false.
    redirectHandled = !redirectHandled && url.startsWith(service.callback)

    if (redirectHandled) {
      view.stopLoading()
      val auth =
        if (url.startsWith(service.callback)) service.extractAuthorization(url)
        else null
      // A missing authorization or a state that differs from the service's state is reported as a
      // generic error.
      if (auth == null || service.state != auth.state) {
        deliverResult(LoginResult.Error())
      } else {
        requestAccessToken(service, auth.code)
      }
    }

    // Returning true tells the dialog that this URL was consumed.
    return redirectHandled
  }

  /**
   * With a null activity, the callback gets Cancelled right away on the calling thread and is
   * never stored.
   */
  fun showLoginDialog(activity: Activity?, linkedInCallback: LinkedInCallback) {
    if (activity != null) {
      callback =
          linkedInCallback
      Util.runOnMainThread {
        // Only a weak reference is kept, so the dialog can be collected, and dismiss is skipped
        // once it is gone.
        dialogRef = WeakReference(
            LinkedInLoginDialog(activity, service.authorizationUrl, this).apply { show() })
      }
    } else {
      linkedInCallback(LoginResult.Cancelled)
    }
  }
}
