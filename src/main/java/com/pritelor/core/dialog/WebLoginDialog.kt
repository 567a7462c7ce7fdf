package com.pritelor.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.selbero.azimov.R

/**
 * A dialog that shows a login page in a web view (layout dialog_web_login: tv_url, pb_loading,
 * wv_web_view). Cancelling it reports [Listener.onCancel]. Subclasses load the page and route the
 * web view's events to the listener.
 */
open class WebLoginDialog(
    activity: Activity,
    private val url: String,
    private val listener: Listener
) : Dialog(activity) {

    /**
     * Receives the events of the login page.
     */
    interface Listener {

        /**
         * Whether the dialog takes over this URL instead of loading it; by default the URL is
         * handed to [handleUrl].
         */
        fun shouldOverrideUrl(view: WebView, url: String): Boolean = handleUrl(view, url)

        /**
         * Whether the dialog takes over this page content.
         */
        fun shouldOverrideHtml(html: String): Boolean = false

        /**
         * Handles a URL the page navigates to; true when it was consumed.
         */
        fun handleUrl(view: WebView, url: String): Boolean

        /**
         * The login page could not be loaded.
         */
        fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)

        /**
         * The user closed the dialog.
         */
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_web_login)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setOnCancelListener { listener.onCancel() }
    }
}
