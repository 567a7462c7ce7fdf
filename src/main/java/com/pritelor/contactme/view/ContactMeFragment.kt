/*
 * Shows a form where the user types details and submits a contact request through an MVI view
 * model. Taps on submit first check connectivity, then send a SubmitContactMe intent built from
 * navDetails and the typed text. States come back through render, which toggles the loading
 * overlay. Once a success flag is present, render either shows an error dialog or toasts success
 * and finishes the activity. The view references are lateinit and assigned in onViewCreated, so
 * render and the dialog helpers must run only after the view exists. Back presses are diverted to
 * a confirmation dialog.
 */
package com.pritelor.contactme.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.pritelor.contactme.ContactMeAppComponent
import com.pritelor.contactme.R
import com.pritelor.contactme.config.ContactMeConfig
import com.pritelor.contactme.config.ContactMeSemantics
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.model.DefaultMviContactMeViewModel
import com.pritelor.contactme.view.model.MviContactMeViewModel
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.mvi.model.MviViewModel
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView

open class ContactMeFragment :
    MviFragment<MviContactMeViewModel, MviContactMeIntent, ContactMeState, PartialContactMeViewState>(),
    IMvpView {

    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText

    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView

    private lateinit var submitButton: Button

    private lateinit var loadingContainer: FrameLayout

    /**
     * Resolved from the Product singleton when the fragment is constructed.
     */
    private val appComponent: ContactMeAppComponent =
        Product.getInstance().getAppComponent(ContactMeAppComponent::class.java)

    private val semantics: ContactMeSemantics = ContactMeSemantics()
    private val config: ContactMeConfig = ContactMeConfig()

    /**
     * Subclasses can override this to supply another component. viewModel is lazy, so the override
     * is consulted on first use rather than during construction.
     */
    protected open fun getAppComponent(): ContactMeAppComponent = appComponent

    override val viewModel: MviViewModel<MviContactMeIntent, ContactMeState, PartialContactMeViewState> by lazy {
        DefaultMviContactMeViewModel(getAppComponent().provider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.fragment_contact_me,
            container,
            false
        )

    /**
     * A back press always opens the confirmation dialog instead of leaving directly. The activity
     * closes only through that dialog's delete-draft button.
     */
    override fun onBackPressed(): Boolean {
        showExitConfirmationDialog()
        return true
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RelativeLayout>(R.id.contact_me_fragment)

        textBoxHeader = view.findViewById(R.id.text_box_header)
        textBoxHeader.text = semantics.moreDetailsHeader

        textBox = view.findViewById(R.id.text_box)
        textBox.hint = semantics.moreDetailsHintText

        termsOfUseText = view.findViewById(R.id.terms_of_use_text)
        termsOfUseText.text = semantics.termsOfService

        termsOfUseLink = view.findViewById(R.id.terms_of_use_link)

        submitButton = view.findViewById(R.id.submit_button)
        submitButton.text = semantics.submitButtonText

        loadingContainer = view.findViewById(R.id.loading_container)

        // A disabled link is set to GONE, so it takes no taps and its click subscription below
        // never fires.
        if (config.isTermsAndConditionsLinkEnabled) {
            termsOfUseLink.text = semantics.termsAndConditionsLinkButtonText
            termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        } else {
            termsOfUseLink.visibility = View.GONE
        }

        // Each tap builds a new Nav to the configured terms URL, titled with the link's button
        // text.
        RxView.clicks(termsOfUseLink)
            .map(AnyToUnit)
            .subscribe {
                val nav = Nav(config.termsAndConditionsLinkUrl)
                nav.title = semantics.termsAndConditionsLinkButtonText
                ReplaceInfoUtil.openNav(nav)
            }

        RxView.clicks(submitButton)
            .map(AnyToUnit)
            .subscribe {
                // Connectivity is checked at tap time. When offline, only the dialog is shown and
                // no intent reaches the view model.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showNoConnectivityDialog()
                } else {
                    // navDetails may be null, and then both serial and category are null. The
                    // typed text is sent as is, even when empty.
                    viewModel.processIntent(
                        MviContactMeIntent.SubmitContactMe(
                            navDetails?.originalSerial,
                            navDetails?.category,
                            textBox.text.toString()
                        )
                    )
                }
            }
    }

    /**
     * The toast uses the fragment's context, which can be null after detaching.
     */
    protected open fun showRequestSubmittedAndFinish() {
        Toast.makeText(
            context,
            semantics.moreDetailsSuccessIndicator,
            Toast.LENGTH_LONG
        ).show()

        // finish() only asks the activity to end, so the static flag below is still set. The flag
        // is also set when activity is null and nothing finishes.
        activity?.finish()

        DetailsView_Fragment.refreshOnResume = true
    }

    protected open fun hideLoading() {
        loadingContainer.visibility = View.GONE
    }

    /**
     * Runs for each emitted state and hides the keyboard every time.
     */
    override fun render(viewState: ContactMeState) {
        Util.hideKeyboardForFragment(this)
        // ContactRequest falls to the else branch and leaves the overlay as it is.
        when (viewState.screen) {
            ContactMeScreen.SendingRequest -> showLoading()
            ContactMeScreen.RequestSubmitted -> hideLoading()
            else -> Unit
        }
        // A null flag means there is no outcome yet. false opens the error dialog, and true toasts
        // and finishes.
        viewState.successful?.let {
            if (!it) showErrorDialog() else showRequestSubmittedAndFinish()
        }
    }

    /**
     * Hides the overlay directly, because render hides it only for the RequestSubmitted screen and
     * not for a failed outcome.
     */
    protected open fun showErrorDialog() {
        loadingContainer.visibility = View.GONE

        // Not cancelable, so only the button closes it. Its empty handler leaves the form as it
        // was, keeping the typed text for a retry.
        val dialog =
            AlertDialog.Builder(requireActivity())
                .setTitle(semantics.errorAlertTitle)
                .setMessage(semantics.errorAlertMessage)
                .setPositiveButton(semantics.errorAlertButton) { _, _ ->
                    // Close dialog and keep the UI active
                }
                .setCancelable(false)

        dialog.show()
    }

    /**
     * Hides the overlay like the error dialog does. The offline path never shows it, but the hide
     * keeps the form usable if it was left visible.
     */
    protected open fun showNoConnectivityDialog() {
        loadingContainer.visibility = View.GONE

        val dialog =
            AlertDialog.Builder(requireActivity())
                .setTitle(semantics.noInternetAlertTitle)
                .setMessage(semantics.noInternetAlertMessage)
                .setPositiveButton(semantics.noInternetAlertButton) { _, _ ->
                    // Close dialog and keep the UI active
                }
                .setCancelable(false)

        dialog.show()
    }

    protected open fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
    }

    /**
     * Not cancelable, so the user must choose. The negative button keeps editing, and the positive
     * one finishes the activity and drops the typed text.
     */
    private fun showExitConfirmationDialog() {
        val dialog =
            AlertDialog.Builder(requireActivity())
                .setTitle(semantics.cancelAlertTitle)
                .setMessage(semantics.cancelAlertMessage)
                .setNegativeButton(semantics.cancelAlertButtonCancel) { _, _ ->
                    // Close dialog and keep the UI active
                }
                .setPositiveButton(semantics.cancelAlertButtonDeleteDraft) { _, _ ->
                    activity?.finish()
                }
                .setCancelable(false)

        dialog.show()
    }
}
