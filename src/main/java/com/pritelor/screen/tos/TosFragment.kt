/*
 * Shows the bundled terms-of-service page in a WebView with Agree and Disagree buttons, and opens
 * any other link from that page in a Custom Tab. onCreate gets the use case from the TosComponent,
 * parses the more-info URI, and builds the Custom Tab intent with a warm-up binding. onViewCreated
 * finds the views, then onActivityCreated attaches the WebView client and loads the page. Agreeing
 * records consent and then goes back or follows a redirect deep link. Disagreeing revokes consent
 * and closes the app.
 */
package com.pritelor.screen.tos

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat

import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav

/**
 * Terms of Service fragment.
 * It shows WebView + Agree/Disagree buttons to the user.
 */
class TosFragment : AzimovFragmentImpl() {

    private lateinit var webView: WebView
    private lateinit var btnAgree: Button
    private lateinit var btnDisagree: Button

    private lateinit var tosUseCase: TosUseCase
    private lateinit var tosUri: Uri
    private lateinit var customTabsIntent: CustomTabsIntent
    /**
     * This is non-null only between the bind in setupChromeTab and the unbind in onDestroyView.
     */
    private var serviceConnection: CustomTabsServiceConnection? = null

    /**
     * Must run after onViewCreated and onCreate. webView and customTabsIntent are lateinit and throw if
     * still unset.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        webView.webViewClient = TosWebViewClient(requireContext(), customTabsIntent)
        webView.loadUrl("file:///android_asset/terms_of_service/index.html")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The use case comes from the registered TosComponent, so a subclass that overrides
        // createUseCase changes what this screen uses.
        tosUseCase = Product.getInstance()
            .getScreenComponent(TosComponent::class.java)
            .createUseCase()
        tosUri = getString(R.string.terms_of_service_more_info_uri).let { Uri.parse(it) }
        // Throws IllegalArgumentException when the string resource is blank, because agreeing
        // records this URI and the Custom Tab preloads it.
        require(tosUri.toString().isNotBlank()) {
            "No value found for 'terms_of_service_more_info_uri'"
        }
        // Runs here so that customTabsIntent is set before onActivityCreated hands it to the
        // WebView client.
        setupChromeTab(tosUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tos, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after unbinding means a repeated call does nothing.
        serviceConnection?.let { connection ->
            context?.unbindService(connection)
            serviceConnection = null
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press. While terms are still pending, the app closes
        // instead of leaving the screen without an answer.
        val isTosPending = tosUseCase.isTermsOfServicePending()
        if (isTosPending) {
            activity?.finishAffinity()
        }
        return isTosPending
    }

    /**
     * Falls back to the action_bar_terms_of_service string when the base title is null or empty.
     */
    override fun getTitle(): CharSequence {
        // Custom title
        return super.getTitle().takeUnless { it.isNullOrEmpty() } ?: Controller.appContext.getString(R.string.action_bar_terms_of_service)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webview)
        btnAgree = view.findViewById(R.id.tosButtonAgree)
        btnDisagree = view.findViewById(R.id.tosButtonDisagree)

        webView.setBackgroundColor(Color.TRANSPARENT)

        btnAgree.setOnClickListener { handleAgree() }
        btnDisagree.setOnClickListener { handleDisagree() }
    }

    private fun handleAgree() {
        tosUseCase.agreeToTermsOfService(tosUri)

        // A blank redirect is treated as none, so the plain back path is taken.
        val deeplinkPath = getNav()?.redirect?.toString()
            .takeUnless { it.isNullOrBlank() }

        if (deeplinkPath == null) {
            activity?.onBackPressed()
        } else {
            // After startup, the deep link goes over the event bus to the running app. Before
            // startup, a new intent to the main activity carries it as data.
            if (Loader.startupComplete) {
                val data = Uri.parse(deeplinkPath)
                BusProvider.post(Nav(data))
            } else {
                context?.let { context ->
                    val intent = Intent(context, Loader.getMainActivityClass())
                    intent.data = Uri.parse(deeplinkPath)
                    context.startActivity(intent)
                }
            }
        }
    }

    private fun handleDisagree() {
        tosUseCase.revokeTermsOfService()
        // Finishes every activity in the task affinity, not just the current one.
        activity?.finishAffinity()
    }

    private fun setupChromeTab(tosUri: Uri) {
        val intentBuilder = CustomTabsIntent.Builder()

        // The toolbar and navigation bar both use the action bar color.
        ContextCompat.getColor(requireContext(), R.color.abColor).let { abColor ->
            val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(abColor)
                .setNavigationBarColor(abColor)
                .build()
            intentBuilder.setDefaultColorSchemeParams(colorSchemeParams)
            intentBuilder.setUrlBarHidingEnabled(true)
            intentBuilder.setShowTitle(true)
        }

        customTabsIntent = intentBuilder.build()

        // Kept in a field so that onDestroyView can unbind it.
        serviceConnection = object : CustomTabsServiceConnection() {

            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Warm-up and mayLaunchUrl let the browser preload tosUri. If newSession returns
                // null, the preload is skipped.
                client.warmup(0)
                val session = client.newSession(null)
                session?.mayLaunchUrl(tosUri, null, null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }

        }

        // The bind result is ignored, so links still open through launchUrl, just without the
        // warm-up.
        CustomTabsClient.bindCustomTabsService(
            requireContext(),
            "com.android.chrome",
            serviceConnection!!
        )
    }

    override fun isThemed(): Boolean {
        return false
    }

    private class TosWebViewClient(
        private val context: Context,
        private val customTabsIntent: CustomTabsIntent
    ) : WebViewClient() {

        /**
         * Returns true for any URL other than the bundled page, which stops the WebView from
         * navigating there and opens the link in a Custom Tab instead. The bundled page itself
         * still loads in the WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return (url != "file:///android_asset/terms_of_service/index.html").also {
                if (it) {
                    customTabsIntent.launchUrl(context, Uri.parse(url))
                }
            }
        }
    }
}
