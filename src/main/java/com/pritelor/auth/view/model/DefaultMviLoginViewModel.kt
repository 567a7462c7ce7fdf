/*
 * Turns each login intent into a stream of partial view states. mapIntent picks one handler per
 * intent type. Each handler calls a use case on authProvider and maps its result into a
 * PartialLoginViewState. Some handlers emit a leading state, such as Load, DisableInput or
 * AuthenticationStarted, before the use case answers. Some also track an analytics event as soon
 * as the handler is called, before the returned Observable is subscribed. Every handler is
 * protected open, so a subclass can replace one without touching the dispatch.
 */
package com.pritelor.auth.view.model

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.auth.domain.model.InputValidationResult
import com.pritelor.auth.domain.model.PasswordlessLoginRequestResult
import com.pritelor.auth.provider.AuthProvider
import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.auth.view.state.LoginViewState
import com.pritelor.auth.view.state.PartialLoginViewState
import com.pritelor.auth.view.state.TextInputState
import com.pritelor.config.SEMANTICS
import io.reactivex.Observable

open class DefaultMviLoginViewModel(
    protected open val authProvider: AuthProvider,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val eventCode: String
) : MviLoginViewModel() {

    /**
     * Mapping this intent runs configureLoginScreen, which fetches the auth config.
     */
    override val initialIntent: MviLoginIntent = MviLoginIntent.Load()

    override val initialState: LoginViewState = LoginViewState()

    /**
     * Emits Load at once, then one ConfigLoaded for each config the use case emits. It picks
     * MagicLink when passwordless login is enabled and UsernamePassword otherwise.
     */
    protected open fun configureLoginScreen(): Observable<PartialLoginViewState> {
        return authProvider.authConfigUseCase.getAuthConfig()
            .map<PartialLoginViewState> { config ->
                if (config.usePasswordlessLogin) {
                    PartialLoginViewState.ConfigLoaded(config, LoginViewScreen.MagicLink)
                } else {
                    PartialLoginViewState.ConfigLoaded(config, LoginViewScreen.UsernamePassword)
                }
            }
            .startWith(PartialLoginViewState.Load())
            .onErrorReturn { error -> PartialLoginViewState.Error(error) }
    }

    /**
     * The when is an exhaustive expression over the sealed intent type, so adding an intent
     * subclass will not compile until it gets a branch here.
     */
    override fun mapIntent(intent: MviLoginIntent): Observable<PartialLoginViewState> {
        return when (intent) {
            is MviLoginIntent.Load -> configureLoginScreen()
            is MviLoginIntent.ValidatePasswordlessLoginEmail -> validatePasswordlessLoginEmail(intent)
            is MviLoginIntent.SendPasswordlessLoginEmail -> sendPasswordlessLoginEmail(intent)
            is MviLoginIntent.ValidateUsername -> validateUsername(intent)
            is MviLoginIntent.ValidatePassword -> validatePassword(intent)
            is MviLoginIntent.Login -> login(intent)
            is MviLoginIntent.UserCancelled -> userCancelled(intent)
            is MviLoginIntent.UpdateInputView -> updateInputView(intent)
        }
    }

    protected open fun sendPasswordlessLoginEmail(intent: MviLoginIntent.SendPasswordlessLoginEmail): Observable<PartialLoginViewState> {
        // A resend and a first request track different events. Tracking happens when this method
        // is called, whatever the request later returns.
        val event: TrackEvent = if (intent.resend) {
            ResendMagicLinkEmailTrackEvent()
        } else {
            RequestMagicLinkEmailTrackEvent()
        }
        analyticsTrackUseCase.trackEvent(event)
        // eventCode goes with every passwordless email request. recaptchaToken defaults to null in
        // the intent and is passed through unchanged.
        return authProvider.passwordlessLoginUseCase.sendLoginEmail(eventCode, intent.email, intent.recaptchaToken)
            .map<PartialLoginViewState> { result ->
                when (result) {
                    PasswordlessLoginRequestResult.Success -> {
                        PartialLoginViewState.EmailSent(intent.email, intent.resend)
                    }
                    PasswordlessLoginRequestResult.Failure -> {
                        // A failed resend keeps the user on EmailSent, and a failed first request
                        // goes back to MagicLink. Both carry the generic login error wrapped in a
                        // Throwable.
                        val screen = if (intent.resend) {
                            LoginViewScreen.EmailSent
                        } else {
                            LoginViewScreen.MagicLink
                        }
                        PartialLoginViewState.Screen(screen,
                            Throwable(SEMANTICS.loginErrorGenericMessage())
                        )
                    }
                    // Carries the email and the resend flag forward with the challenge state.
                    PasswordlessLoginRequestResult.RecaptchaChallenged -> {
                        PartialLoginViewState.RecaptchaChallenged(intent.email, intent.resend)
                    }
                }
            }
            .startWith(PartialLoginViewState.DisableInput())
    }

    protected open fun updateInputView(intent: MviLoginIntent.UpdateInputView): Observable<PartialLoginViewState> {
        // Only a switch to the credentials screen is tracked. Every screen, tracked or not, is
        // emitted as a single Screen state.
        if (intent.screen == LoginViewScreen.UsernamePassword) {
            analyticsTrackUseCase.trackEvent(SwitchToCredentialsLoginTrackEvent())
        }
        return Observable.just(PartialLoginViewState.Screen(intent.screen))
    }

    protected open fun userCancelled(intent: MviLoginIntent.UserCancelled): Observable<PartialLoginViewState> {
        // toObservable adapts the logout result to this method's Observable of partial states.
        return authProvider.authenticateUseCase.logout().toObservable()
    }

    /**
     * Valid maps to TextInputState.Valid, and Invalid keeps its validationMessage. The email and
     * username validators below use the same mapping, each wrapped in its own partial state.
     */
    protected open fun validatePassword(intent: MviLoginIntent.ValidatePassword): Observable<PartialLoginViewState> {
        return authProvider.validateInputUseCase.validatePassword(intent.password)
            .map<PartialLoginViewState> { result ->
                when (result) {
                    InputValidationResult.Valid -> {
                        PartialLoginViewState.PasswordValidated(TextInputState.Valid)
                    }
                    is InputValidationResult.Invalid -> {
                        PartialLoginViewState.PasswordValidated(TextInputState.Invalid(result.validationMessage))
                    }
                }
            }
    }

    protected open fun validatePasswordlessLoginEmail(intent: MviLoginIntent.ValidatePasswordlessLoginEmail): Observable<PartialLoginViewState> {
        return authProvider.validateInputUseCase.validateEmail(intent.email)
            .map<PartialLoginViewState> { result ->
                when (result) {
                    InputValidationResult.Valid -> {
                        PartialLoginViewState.EmailValidated(TextInputState.Valid)
                    }
                    is InputValidationResult.Invalid -> {
                        PartialLoginViewState.EmailValidated(TextInputState.Invalid(result.validationMessage))
                    }
                }
            }
    }

    protected open fun validateUsername(intent: MviLoginIntent.ValidateUsername): Observable<PartialLoginViewState> {
        return authProvider.validateInputUseCase.validateUsername(intent.username)
            .map<PartialLoginViewState> { result ->
                when (result) {
                    InputValidationResult.Valid -> {
                        PartialLoginViewState.UsernameValidated(TextInputState.Valid)
                    }
                    is InputValidationResult.Invalid -> {
                        PartialLoginViewState.UsernameValidated(TextInputState.Invalid(result.validationMessage))
                    }
                }
            }
    }

    /**
     * The button tap is tracked before authentication runs. AuthenticationStarted is emitted
     * first; then a true result moves to Authenticated and a false result returns to
     * UsernamePassword.
     */
    protected open fun login(intent: MviLoginIntent.Login): Observable<PartialLoginViewState> {
        analyticsTrackUseCase.trackEvent(LoginWithCredentialsTrackEvent())
        return authProvider.authenticateUseCase.login(
            intent.username,
            intent.password
        ).map<PartialLoginViewState> { authenticationSuccess ->
            if (authenticationSuccess) {
                PartialLoginViewState.Screen(LoginViewScreen.Authenticated)
            } else {
                PartialLoginViewState.Screen(LoginViewScreen.UsernamePassword)
            }
        }.startWith(PartialLoginViewState.AuthenticationStarted())
    }
}
