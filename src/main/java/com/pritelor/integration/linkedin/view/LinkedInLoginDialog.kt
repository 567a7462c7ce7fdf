/*
 * Shows a login page in a WebView inside a WebLoginDialog and hands page events to an
 * AuthListener. On each navigation and page start, OAuthWebViewClient asks the listener whether
 * the URL should be handled. When it should, loading stops and the dialog's views are left alone.
 * Otherwise the progress bar and the host appear while loading, and the page title replaces the
 * host when loading ends. onCreate binds the lateinit views, so the progress and text helpers must
 * not be called before it. The dismissed flag stops view updates after dismissal and makes dismiss
 * run only once.
 */
package com.pritelor.integration.linkedin.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.pritelor.core.dialog.WebLoginDialog
import com.pritelor.integration.linkedin.R

/**
 * Dialog that shows the login page in a web view and lets the [AuthListener] check each URL
 * that is loaded.
 */
internal open class LinkedInLoginDialog(
    activity: Activity,
    private val url: String,
    private val listener: AuthListener
) : WebLoginDialog(activity, url, listener) {

    private lateinit var tvUrl: TextView
    private lateinit var progressbar: ProgressBar
    private lateinit var webView: WebView

    /**
     * Holds the dialog so it can update its views and read its private dismissed flag.
     */
    private class OAuthWebViewClient(
        private val dialog: LinkedInLoginDialog,
        private val listener: AuthListener
    ) : WebViewClient() {

        /**
         * Returning true keeps the web view from loading the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return listener.shouldOverrideUrl(view, url)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // The base handler runs first; the listener's default then forwards only main-frame
            // errors.
            super.onReceivedError(view, request, error)
            listener.onReceivedError(view, request, error)
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            var isPageFound = false

            // The URL is checked here as well because a direct loadUrl call, such as the first one
            // in onCreate, does not pass through shouldOverrideUrlLoading.
            if (listener.shouldOverrideUrl(view, url)) {
                view.stopLoading()
                isPageFound = true
            }

            if (isPageFound.not()) {
                if (dialog.dismissed.not()) {
                    dialog.showProgress()
                    val uri = Uri.parse(url)
                    dialog.setTitle(uri.host)
                }

                // Skipped for handled URLs, so the base client never sees a start for a load that
                // was stopped.
                super.onPageStarted(view, url, bitmap)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            if (dialog.dismissed.not()) {
                dialog.hideProgress()

                // If the page has no title, the URL text is cleared to an empty string.
                val title = view.title ?: ""
                dialog.setUrlText(title)
            }
        }
    }

    fun showProgress() {
        progressbar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressbar.visibility = View.GONE
    }

    /**
     * Read by OAuthWebViewClient to skip view updates once the dialog is gone.
     */
    private var dismissed = false

    /**
     * A second call is a no-op, so super.dismiss runs at most once.
     */
    override fun dismiss() {
        if (!dismissed) {
            dismissed = true
            super.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvUrl = findViewById(R.id.tv_url)
        progressbar = findViewById(R.id.pb_loading)
        webView = findViewById(R.id.wv_web_view)

        val webSettings = webView.settings
        webSettings.builtInZoomControls = false

        // Both clients are set before loadUrl, so the first page start already goes through the
        // listener.
        webView.webViewClient = OAuthWebViewClient(this, listener)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Empty titles are ignored, so the previous text stays.
                if (title.isNotEmpty()) {
                    tvUrl.text = title
                }
            }
        }

        val activityUrl = webView.originalUrl
        // Falls back to the constructor URL when the web view has no original URL.
        webView.loadUrl(activityUrl ?: url)
    }

    fun setUrlText(text: String) {
        tvUrl.text = text
    }

    /**
     * Receives the web view events of the login dialog.
     */
    interface AuthListener : WebLoginDialog.Listener {
        /**
         * Reports a load error of the main frame to [onLoadError].
         */
        fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Errors of subresources such as images or scripts are dropped; only the main page's
            // error reaches the four-argument onReceivedError.
            if (request.isForMainFrame) {
                onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
            }
        }

        /**
         * By default the HTML never causes an override.
         */
        override fun shouldOverrideHtml(html: String): Boolean {
            return false
        }

        override fun shouldOverrideUrl(view: WebView, url: String): Boolean {
            return handleUrl(view, url)
        }

    }
}
