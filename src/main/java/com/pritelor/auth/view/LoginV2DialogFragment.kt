/*
 * Runs the login dialog as a loop between user input and view-model state. Clicks are sent to the
 * view model directly as intents. Typed text goes through PublishSubjects whose subscriptions,
 * made in onStart, drop empty strings and map the rest to intents. States come back on the main
 * thread to render, which updates progress, field errors and error toasts on every state but
 * switches screens only when the state's screen differs from renderedScreen. lastState keeps the
 * latest state so that the resend button and the recaptcha token can resend to its address. onStop
 * and onDestroyView both clear the one composite that holds every subscription, the theme request
 * included.
 */
package com.pritelor.auth.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputLayout
import com.pritelor.auth.config.LoginSemantics
import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.model.DefaultMviLoginViewModel
import com.pritelor.auth.view.model.MviLoginViewModel
import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.auth.view.state.LoginViewState
import com.pritelor.auth.view.state.TextInputState
import com.pritelor.auth.view.theme.DefaultLoginScreenTheme
import com.pritelor.auth.view.theme.LoginScreenTheme
import com.pritelor.mvi.model.MviViewModelFactory
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch

/**
 * The login dialog (login v2): passwordless login by a link sent by email, or a username and
 * password, as the event's auth config says. Each user action is sent to the MviLoginViewModel as an
 * intent and each state the view model reduces is rendered here; the dialog closes once the user is
 * authenticated.
 */
class LoginV2DialogFragment : DialogFragment() {

    /**
     * TAG labels log lines, ANIMATION_DURATION is the slide time in milliseconds for the groups,
     * and THEME_FEATURE is the key handed to the theme resolver.
     */
    companion object {
        private const val TAG = "LoginV2DialogFragment"
        private const val ANIMATION_DURATION = 200L
        private const val THEME_FEATURE = "loginscreen"
    }

    /**
     * Builds the login view model from the product's auth, analytics and app info components.
     */
    private class LoginViewModelFactory : MviViewModelFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val authProvider = LoginAuthAppComponentLookup().authProvider
            val analyticsTrackUseCase = LoginAnalyticsComponentLookup().analyticsTrackUseCase
            val eventCode = LoginAppInfoProviderLookup().createInfo().eventCode ?: ""
            // The cast holds for the class onCreate requests, DefaultMviLoginViewModel, which is
            // what this returns.
            return DefaultMviLoginViewModel(authProvider, analyticsTrackUseCase, eventCode) as T
        }
    }

    /**
     * Holds the subscriptions made in onStart and the theme request made when the view is created.
     */
    private val disposables = CompositeDisposable()
    /**
     * The subjects separate the TextWatchers, attached once per view, from subscriptions that
     * exist only between onStart and onStop; text typed while stopped is lost, since a
     * PublishSubject replays nothing.
     */
    private val emailText = PublishSubject.create<String>()
    private val usernameText = PublishSubject.create<String>()
    private val passwordText = PublishSubject.create<String>()

    /**
     * Obtained through ViewModelProvider, so the same model and its state outlive configuration
     * changes of this fragment.
     */
    private lateinit var viewModel: MviLoginViewModel

    private lateinit var progress: ProgressBar
    private lateinit var headerImage: ImageView
    private lateinit var headerText: TextView
    private lateinit var eventTitle: TextView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var magicLinkGroup: View
    private lateinit var credentialsGroup: View
    private lateinit var emailSentGroup: View
    private lateinit var emailLayout: TextInputLayout
    private lateinit var usernameLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var emailSentMessage: TextView
    /**
     * The page for the recaptcha challenge; renderScreen makes it visible only on the
     * RecaptchaChallenge screen.
     */
    private lateinit var recaptcha: WebView

    /**
     * The screen now laid out; render compares each state's screen with it so that screen work and
     * its toasts run once per change, not once per state.
     */
    private var renderedScreen: LoginViewScreen? = null
    /**
     * Compared by identity, so one error object shows its toast once even when later states still
     * carry it.
     */
    private var lastError: Throwable? = null
    /**
     * The latest rendered state; null until the first state arrives.
     */
    private var lastState: LoginViewState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full-screen Material theme with no title bar; onStart also stretches the window to
        // match its parent.
        setStyle(STYLE_NO_TITLE, com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        viewModel = ViewModelProvider(this, LoginViewModelFactory()).get(DefaultMviLoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.login_v2_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progress = view.findViewById(R.id.login_v2_progress)
        headerImage = view.findViewById(R.id.login_v2_header_image)
        headerText = view.findViewById(R.id.login_v2_header_text)
        eventTitle = view.findViewById(R.id.login_v2_event_title)
        title = view.findViewById(R.id.login_v2_title)
        subtitle = view.findViewById(R.id.login_v2_subtitle)
        magicLinkGroup = view.findViewById(R.id.login_v2_magic_link_group)
        credentialsGroup = view.findViewById(R.id.login_v2_credentials_group)
        emailSentGroup = view.findViewById(R.id.login_v2_email_sent_group)
        emailLayout = view.findViewById(R.id.login_v2_email_layout)
        usernameLayout = view.findViewById(R.id.login_v2_username_layout)
        passwordLayout = view.findViewById(R.id.login_v2_password_layout)
        emailSentMessage = view.findViewById(R.id.login_v2_email_sent_message)
        recaptcha = view.findViewById(R.id.login_v2_recaptcha)

        val margin = resources.getDimensionPixelSize(R.dimen.login_margin)
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            WindowInsetsGuidelineListener(
                view.findViewById<Guideline>(R.id.login_v2_guideline_top), margin,
                view.findViewById<Guideline>(R.id.login_v2_guideline_start), margin,
                view.findViewById<Guideline>(R.id.login_v2_guideline_end), margin
            )
        )

        // The close button reports the cancellation and dismisses the dialog; onCancel covers the
        // back press and outside taps, where the dialog closes by itself.
        view.findViewById<ImageButton>(R.id.login_v2_close).setOnClickListener { cancelLogin() }

        // Each edit pushes the field's trimmed text into its subject.
        emailLayout.editText?.addTextChangedListener(textWatcher(emailText))
        usernameLayout.editText?.addTextChangedListener(textWatcher(usernameText))
        passwordLayout.editText?.addTextChangedListener(textWatcher(passwordText))

        view.findViewById<Button>(R.id.login_v2_send_email_button).setOnClickListener {
            // The flag is false here and true from the resend button; the email is passed as a
            // reader over the field.
            viewModel.processIntent(
                MviLoginIntent.SendPasswordlessLoginEmail(LoginTextValueReader(emailLayout), false)
            )
        }
        view.findViewById<TextView>(R.id.login_v2_switch_to_credentials).setOnClickListener {
            viewModel.processIntent(SignInMapper.apply(Unit))
        }
        view.findViewById<Button>(R.id.login_v2_login_button).setOnClickListener {
            viewModel.processIntent(
                MviLoginIntent.Login(LoginTextValueReader(usernameLayout), LoginTextValueReader(passwordLayout))
            )
        }
        view.findViewById<TextView>(R.id.login_v2_forgot_password).setOnClickListener {
            viewModel.processIntent(MviLoginIntent.UpdateInputView(LoginViewScreen.ForgotPassword))
        }
        // "Create an account" leaves the dialog for the create-account screen
        view.findViewById<TextView>(R.id.login_v2_signup).setOnClickListener {
            cancelLogin()
            // cancelLogin runs first, so the view model learns of the cancellation before
            // navigation starts.
            ReplaceInfoUtil.openNav(Nav("/create_account"))
        }
        view.findViewById<Button>(R.id.login_v2_resend_button).setOnClickListener {
            // Resends to the address in the last rendered state; with no state yet the address is
            // empty.
            val sentEmail = lastState?.sentEmail.orEmpty()
            viewModel.processIntent(MviLoginIntent.SendPasswordlessLoginEmail(sentEmail, true))
        }

        // The recaptcha bridge is set once per view; the theme request starts here and completes
        // later on the main thread.
        setupRecaptcha()
        applyTheme(view)
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so its size can be set here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Typed text is validated as it changes; empty text is left unvalidated
        disposables.add(emailText.filter(NonEmptyStringPredicate).map(EmailInputMapper)
            .subscribe { viewModel.processIntent(it) })
        disposables.add(usernameText.filter(NonEmptyStringPredicate).map(UsernameInputMapper)
            .subscribe { viewModel.processIntent(it) })
        disposables.add(passwordText.filter(NonEmptyStringPredicate).map(PasswordInputMapper)
            .subscribe { viewModel.processIntent(it) })

        // The event title follows the app info stream; an empty title falls back to
        // LoginSemantics.headerTitle.
        disposables.add(
            LoginAppInfoProviderLookup().getInfoStream()
                .map(EventTitleMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ eventTitle.text = it.ifEmpty { LoginSemantics.headerTitle } },
                    { Log.verbose(TAG, it.message) })
        )

        // States are subscribed last and rendered on the main thread; an error in the stream is
        // only logged and ends rendering until the next onStart subscribes again.
        disposables.add(
            viewModel.states
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::render) { Log.verbose(TAG, it.message) }
        )
    }

    override fun onStop() {
        super.onStop()
        // While the dialog is stopped, typing sends no intents and no states are rendered; onStart
        // subscribes afresh.
        disposables.clear()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The dialog closes by itself on cancel, so only the view model is told.
        viewModel.processIntent(MviLoginIntent.UserCancelled())
    }

    private fun cancelLogin() {
        viewModel.processIntent(MviLoginIntent.UserCancelled())
        // Allows closing even after the activity has saved its state.
        dismissAllowingStateLoss()
    }

    private fun textWatcher(target: PublishSubject<String>) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Trimming makes whitespace-only input empty, so the filter in onStart drops it before
            // validation; null text becomes empty too.
            target.onNext(s?.toString()?.trim().orEmpty())
        }
    }

    /**
     * The recaptcha page reports its token through the "LoginRecaptcha" bridge; the email is then
     * sent again with that token.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupRecaptcha() {
        recaptcha.settings.javaScriptEnabled = true
        recaptcha.webViewClient = WebViewClient()
        recaptcha.addJavascriptInterface(object {
            @JavascriptInterface
            fun onToken(token: String) {
                // With no rendered state there is no address to send to, so the token is dropped.
                val state = lastState ?: return
                // JavaScript interface methods are called on a WebView thread, not the UI thread,
                // so the intent is posted to the view's thread; it keeps the last state's address
                // and resent flag and adds the token.
                recaptcha.post {
                    viewModel.processIntent(
                        MviLoginIntent.SendPasswordlessLoginEmail(state.sentEmail, state.emailResent, token)
                    )
                }
            }
        }, "LoginRecaptcha")
    }

    /**
     * Colours and texts come from the login screen theme of the "loginscreen" feature; the bundled
     * defaults apply until it is resolved.
     */
    private fun applyTheme(root: View) {
        val context = requireContext()
        disposables.add(
            LoginThemeComponentLookup().themeResolver.resolve(THEME_FEATURE)
                .map<LoginScreenTheme> { DefaultLoginScreenTheme(context, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ theme -> applyTheme(root, theme) }, { Log.verbose(TAG, it.message) })
        )
    }

    private fun applyTheme(root: View, theme: LoginScreenTheme) {
        val orientation = theme.getGradientOrientation()
        // With an orientation the background is a two-stop gradient from the background colour to
        // the accent colour; without one it is the plain background colour.
        root.background = if (orientation != null) {
            GradientDrawable(orientation, intArrayOf(theme.backgroundColor, theme.accentColor))
        } else {
            GradientDrawable().apply { setColor(theme.backgroundColor) }
        }

        // With no header image in the theme the image view keeps the visibility its layout gives
        // it.
        theme.headerImage?.let { image ->
            headerImage.visibility = View.VISIBLE
            headerImage.contentDescription = image.altText
            Glide.with(headerImage).load(image.uri).into(headerImage)
        }
        headerText.text = theme.headerText
        headerText.setTextColor(theme.textColor)
        eventTitle.setTextColor(theme.textColor)
        title.text = theme.titleText
        title.setTextColor(theme.textColor)
        subtitle.text = theme.subtitleText
        subtitle.setTextColor(theme.textColor)
        emailSentMessage.setTextColor(theme.textColor)

        // The email layout gets a floating label and a separate hint inside the field; the
        // username and password fields get only their text colour.
        emailLayout.hint = theme.labelText
        emailLayout.editText?.hint = theme.hintText
        emailLayout.editText?.setTextColor(theme.textColor)
        emailLayout.editText?.setHintTextColor(theme.hintColor)
        usernameLayout.editText?.setTextColor(theme.textColor)
        passwordLayout.editText?.setTextColor(theme.textColor)

        // Buttons take the theme's colour as a background tint, so their own background drawable
        // stays in place.
        root.findViewById<Button>(R.id.login_v2_send_email_button).apply {
            text = theme.buttonText
            backgroundTintList = ColorStateList.valueOf(theme.buttonColor)
        }
        root.findViewById<Button>(R.id.login_v2_login_button).backgroundTintList =
            ColorStateList.valueOf(theme.buttonColor)
        root.findViewById<View>(R.id.login_v2_separator).setBackgroundColor(theme.separatorColor)
        root.findViewById<TextView>(R.id.login_v2_footer_text).apply {
            text = theme.footerText
            setTextColor(theme.textColor)
        }
        root.findViewById<TextView>(R.id.login_v2_switch_to_credentials).apply {
            text = theme.footerLinkText
            setTextColor(theme.linkColor)
        }
        root.findViewById<TextView>(R.id.login_v2_forgot_password).setTextColor(theme.linkColor)
        root.findViewById<TextView>(R.id.login_v2_signup).apply {
            text = theme.signupText
            setTextColor(theme.linkColor)
        }

        val logos = theme.getSponsorLogoTheme()
        // The binder is built with the logo size in pixels; each of the three slots is bound, with
        // null when the theme has no sponsor logos.
        val binder = SponsorLogoBinder(resources.getDimensionPixelSize(R.dimen.login_sponsor_logo_size))
        binder(root.findViewById(R.id.login_v2_sponsor_logo_1), logos?.firstSponsorLogo)
        binder(root.findViewById(R.id.login_v2_sponsor_logo_2), logos?.secondSponsorLogo)
        binder(root.findViewById(R.id.login_v2_sponsor_logo_3), logos?.thirdSponsorLogo)
    }

    private fun render(state: LoginViewState) {
        // previous is taken before lastState changes, so renderScreen can see which screen the
        // preceding state was on.
        val previous = lastState
        lastState = state

        // The progress bar shows while loading, while input is disabled or while an authentication
        // attempt runs.
        progress.visibility =
            if (state.viewScreen == LoginViewScreen.Loading || state.inputDisabled || state.authenticationAttemptInProgress) View.VISIBLE else View.GONE

        renderInput(emailLayout, state.emailInputState)
        renderInput(usernameLayout, state.usernameInputState)
        renderInput(passwordLayout, state.passwordInputState)
        emailLayout.isEnabled = !state.inputDisabled
        usernameLayout.isEnabled = !state.inputDisabled
        passwordLayout.isEnabled = !state.inputDisabled

        // A toast shows only for a new error object with a non-empty message: error A, then A
        // again, then null, then A shows its toast twice, since the null state resets lastError.
        if (state.error != null && state.error !== lastError) {
            state.error.message?.takeIf { it.isNotEmpty() }?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        }
        lastError = state.error

        // Typing yields new states on the same screen; the check keeps those states from repeating
        // animations and toasts.
        if (state.viewScreen != renderedScreen) {
            renderScreen(state, previous)
        }
    }

    private fun renderInput(layout: TextInputLayout, inputState: TextInputState) {
        // Only an Invalid state shows its reason; any other state clears the field's error.
        layout.error = when (inputState) {
            is TextInputState.Invalid -> inputState.reason
            else -> null
        }
    }

    private fun renderScreen(state: LoginViewState, previous: LoginViewState?) {
        val previousScreen = renderedScreen
        renderedScreen = state.viewScreen
        // The recaptcha view is not among the groups, so its visibility is set here, apart from
        // showGroup.
        recaptcha.visibility = if (state.viewScreen == LoginViewScreen.RecaptchaChallenge) View.VISIBLE else View.GONE

        when (state.viewScreen) {
            LoginViewScreen.Loading -> showGroup(null)
            LoginViewScreen.MagicLink -> showGroup(magicLinkGroup)
            LoginViewScreen.UsernamePassword -> showGroup(credentialsGroup)
            LoginViewScreen.EmailSent -> {
                emailSentMessage.text = getString(R.string.login_email_sent, state.sentEmail)
                showGroup(emailSentGroup)
                // The toast shows when the preceding state was on another screen or this state
                // marks a resend, and the resend gets its own text.
                if (previous?.viewScreen != LoginViewScreen.EmailSent || state.emailResent) {
                    val toast = if (state.emailResent) LoginSemantics.resentEmailToast else LoginSemantics.emailSentToast
                    Toast.makeText(requireContext(), toast, Toast.LENGTH_SHORT).show()
                }
            }
            LoginViewScreen.RecaptchaChallenge -> {
                showGroup(null)
                val uri = state.config.passwordlessLoginRecaptchaUri
                // An empty URI leaves the page unloaded, though the view is still visible.
                if (uri.isNotEmpty()) {
                    recaptcha.loadUrl(uri)
                }
            }
            LoginViewScreen.ForgotPassword -> {
                // The reset page opens in the browser; the dialog goes back to the credentials
                state.config.forgotPasswordUri?.let { uri ->
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                // ForgotPassword only opens the browser: restoring renderedScreen means that,
                // coming from UsernamePassword, the UsernamePassword state requested next matches
                // it and the credentials are not slid in again.
                renderedScreen = previousScreen
                viewModel.processIntent(MviLoginIntent.UpdateInputView(LoginViewScreen.UsernamePassword))
            }
            // Closing on authentication sends no cancel intent; that is sent only from cancelLogin
            // and onCancel.
            LoginViewScreen.Authenticated -> dismissAllowingStateLoss()
        }
    }

    /**
     * Slides the shown group out and the given one in; null hides them all.
     */
    private fun showGroup(group: View?) {
        // All groups but the target slide out and are set to GONE, then the target slides in; the
        // coroutine runs in the view's lifecycle scope and so ends with the view.
        val groups = listOf(magicLinkGroup, credentialsGroup, emailSentGroup)
        viewLifecycleOwner.lifecycleScope.launch {
            groups.filter { it !== group }.forEach { it.hideWithAnimationAsync(ANIMATION_DURATION) }
            groups.filter { it !== group }.forEach { it.visibility = View.GONE }
            group?.showWithAnimationAsync(ANIMATION_DURATION)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions that touch this view's widgets must not outlive it; the composite stays
        // usable for a new view.
        disposables.clear()
    }
}
