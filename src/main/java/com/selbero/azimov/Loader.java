/*
 * Runs app startup as a chain of steps before handing off to DualPanelActivity: terms of use, an
 * optional deep-link router pass, event lookup, attendee login, model setup, schedule database
 * download, security provider and Play services checks, an interstitial and an intro. The current
 * step is stored in step and run by runStep, and each handler moves on by calling setStep with the
 * next step. Asynchronous work (Rx subscriptions, ThreadManager executors, ProviderInstaller,
 * attendee callbacks, child activities) reports back by setting a step. onResume restarts the
 * chain at START, and the static startupComplete flag lets later launches skip model setup, the
 * database load and the Play services checks.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.activity.NavActivityIntent;
import com.pritelor.core.io.Progress;
import com.pritelor.core.io.ProgressKt;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.network.NetworkAccess;
import com.pritelor.core.network.NetworkAccessPrompt;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.DatabaseSemantics;
import com.pritelor.database.error.DatabaseErrorTranslator;
import com.pritelor.database.error.HttpDatabaseUpdateError;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventRepositoryKt;
import com.pritelor.multievent.domain.DefaultEventUseCase;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.tos.TosComponent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.InterstitialDialogFragment;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import kotlinx.coroutines.GlobalScope;

/**
 * Ensures database files have been downloaded prior to main activity starting
 */
public class Loader extends AppCompatActivity implements InterstitialDialogFragment.OnSkipListener {
    /**
     * Whether the startup sequence has already completed once
     */
    public static boolean startupComplete = false;

    /**
     * Last database error dialog built by showDatabaseError or showDatabaseErrorMessage, kept so
     * onStop can dismiss it; each new error replaces the reference, so only the latest one is
     * dismissed there.
     */
    private AlertDialog alertDialog;
    /**
     * Set when the intro should not be marked as seen
     */
    private boolean introCompleted = false;
    /**
     * Current step for the loader
     */
    protected Steps step = Steps.START;
    /**
     * Tracks whether interstitial show time is enabled or not
     */
    protected boolean interstitialTimeEnabled = false;
    /**
     * Indicates whether interstitial was shown or not
     */
    protected boolean interstitialShown = false;

    /**
     * Whether at this time this activity is saved
     */
    private boolean stateSaved = false;

    /**
     * Whether the activity is stopped
     */
    private boolean stopped = true;
    /**
     * Whether it was detected that there are multiple events or not
     */
    private boolean multipleEvents = false;
    /**
     * Looked up in onCreate only on the first startup; on later launches they stay null, which is
     * why updateProgress checks each one for null.
     */
    private View loadingView = null;
    private ProgressBar progressBar = null;
    private TextView progressText = null;

    /**
     * Each loader disposes its previous subscription before subscribing again, because onResume
     * restarts the chain and would otherwise leave an older subscription still delivering steps;
     * onDestroy disposes both.
     */
    private Disposable eventDisposable;
    private Disposable databaseDisposable;

    /**
     * Receives onStart and onStop from this activity's onResume and onPause, not from its own
     * start and stop callbacks.
     */
    private final DialogController dialogController = new DialogController(this);

    /**
     * Moves the interstitial decision onto the default ThreadManager executor instead of running
     * it inline in runStep.
     */
    private void scheduleInterstitial() {
        ThreadManager.getDefault().execute(() -> {
            showInterstitialOrIntro();
        });
    }

    // offers to resolve the Google Play services problem or to continue without it
    private void showPlayServicesError(int playServicesError) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(String.format(getString(R.string.x5), getString(R.string.D0)));

        // The negative button continues startup without Google Maps by jumping to
        // GOOGLE_MAPS_AVAILABLE_CHECKED; the positive one opens Google's own resolution dialog for
        // the same error code.
        builder.setNegativeButton(R.string.v5, (dialog, which) -> {
            onMapsRetry(dialog, which);
        });

        builder.setPositiveButton(R.string.w5, (dialog, which) -> {
            onPlayServicesRetry(playServicesError, dialog, which);
        });

        // Not cancelable, so startup only continues once one of the two buttons is chosen.
        builder.setCancelable(false);

        builder.create().show();
    }


    /**
     * Starts the intro activity only when startup intros exist and none has been marked seen;
     * otherwise goes straight to INTRO_DONE.
     */
    private void checkIntro() {
        if (hasIntroToShow()) {
            startIntro();
        } else {
            setStep(Steps.INTRO_DONE);
        }
    }

    private void showPlayServicesResolution(int playServicesError) {

        // getErrorDialog returns null for codes it has no dialog for; then nothing is shown and no
        // step is set here.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, playServicesError, 0);

        if (dialog != null) {
            // Dismissing Google's resolution dialog finishes the loader instead of advancing the
            // chain, whatever the user did in it.
            dialog.setOnDismissListener(dialogInterface -> {
                onGoogleDialogDismiss(dialogInterface);
            });
            dialog.show();
        }
    }

    /**
     * onAttendeeChecked receives true, false or null from AttendeeApi and picks the next step from
     * that.
     */
    private void loadAttendeeStatus() {
        AttendeeApi.getInstance().checkAttendee(
                this,
                this::onAttendeeChecked);
    }

    /**
     * Called finally with a router pre-process
     */
    private Unit onRoutingFinished(WeakReference activity, RoutingContext context) {
        // Every state other than Finished is handled in this branch: Failed shows a toast,
        // Cancelled finishes the loader, and for all other cases the navigation extra and data URI
        // are cleared so the same link is not routed again on a later pass.
        if (context.getState() != RoutingState.Finished.INSTANCE) {
            if (context.getState() instanceof RoutingState.Failed) {
                Throwable errorCause = ((RoutingState.Failed) context.getState()).getError();
                // The activity is read through the weak reference and may be gone by the time
                // routing ends; then no toast is shown.
                Activity contextActivity = (FragmentActivity) activity.get();
                if (contextActivity != null) {
                    String message;

                    // The message depends on the wrapped cause: an EventIsNotActive failure gets
                    // its own text, any other or missing cause gets the generic one.
                    if (errorCause != null && errorCause.getCause() instanceof PipelineStageFailureCause.EventIsNotActive) {
                        message = contextActivity.getText(R.string.B6).toString();
                    } else {
                        message = contextActivity.getText(R.string.k7).toString();
                    }

                    AlertUtil
                            .createToast()
                            .setMessage(message)
                            .setDuration(IAlertBuilder.Duration.LONG)
                            .show();
                }
            }

            if (context.getState() == RoutingState.Cancelled.INSTANCE) {
                Activity contextActivity = (Activity) activity.get();
                if (contextActivity != null) {
                    contextActivity.finish();
                }
                // Returns before the event scan, so a cancelled route sets no further step.
                return null;
            }

            Intent intent = getIntent();
            if (intent != null) {
                intent.removeExtra("navigation");
                intent.setData(null);
            }
        } else {
            // A Finished route may carry a passwordlessResult flag; only when it is true is a
            // toast shown and the intent's data replaced with /first-screen and the navigation
            // extra removed, so later steps open that screen instead of the original link.
            Map<String, Object> params = context.getData();
            if (params.containsKey("passwordlessResult")) {
                Boolean result = (Boolean) params.get("passwordlessResult");
                if (result != null && result) {
                    Util.runOnMainThread(() -> {
                        AlertUtil
                                .createToast()
                                .setMessageResource(R.string.R5)
                                .setDuration(IAlertBuilder.Duration.LONG)
                                .show();
                    });
                    Intent intent = this.getIntent();
                    if (intent != null) {
                        intent.removeExtra("navigation");
                        intent.setData(Uri.parse("/first-screen"));
                    }
                }
            }
        }

        // Walks the routing context and its parents collecting distinct currentEvent values; for
        // example a chain with events a, a and b gives two entries, so multipleEvents becomes true
        // and openDualPanel later clears the task. One distinct event, or none, leaves it false.
        Set<String> events = new HashSet<>();
        while (context != null) {
            Object event = context.getData().get("currentEvent");
            if (event != null) {
                events.add(event.toString());
            }
            context = context.getParent();
        }

        multipleEvents = events.size() > 1;
        setStep(Steps.SHOW_MULTI_EVENT_PICKER);
        return null;
    }

    /**
     * Builds the terms screen URI from TosComponent's path and appends the current intent data as
     * a redirect query parameter, so the link that launched the loader is carried through. No step
     * is set here; the next onResume starts again at START and repeats the pending check.
     */
    private void openTermsOfUse() {
        Uri uri = Uri.parse(Product.getInstance().getScreenComponent(TosComponent.class).getPath());

        Intent intent = getIntent();
        Uri userData = intent.getData();

        if (userData != null) {
            uri = uri
                    .buildUpon()
                    .appendQueryParameter(
                            "redirect", userData.toString())
                    .build();
        }

        NavActivityIntent.Builder builder = new NavActivityIntent.Builder();
        builder.setToolBarColorRes(R.color.G1);
        builder.setToolBarTextColorRes(R.color.H1);
        builder.setShowToolBar(true);
        builder
                .build()
                .start(this, uri);
    }

    /**
     * Prefers the intent data URI and falls back to the navigation extra. For paths starting with
     * /messages that come with RemoteInput results, the voice reply is copied into a Nav and the
     * URI rebuilt from it, so the reply travels on to the next activity. Returns null when neither
     * source holds a URI.
     */
    private Nav getNavigationFromIntent() {
        Uri navUri = getIntent().getData();

        if (navUri == null) {
            navUri = getIntent().getParcelableExtra("navigation");
        }

        if (navUri != null) {
            String path = navUri.getPath();
            if (path != null && path.startsWith("/messages")) {
                // special case check to see if we've got voice data to deal with as well!
                Bundle results = RemoteInput.getResultsFromIntent(getIntent());
                if (results != null) {
                    CharSequence reply = results.getCharSequence("extra_voice_reply");

                    Nav nav = new Nav(navUri);

                    if (reply != null) {
                        nav.setVoiceReply(reply.toString());
                    }

                    navUri = nav.toAndroidUri();
                }
            }
        }

        if (navUri != null) {
            return new Nav(navUri);
        }

        return null;
    }

    /**
     * Used when a database error dialog is retried or cancelled. With no current schedule
     * database, multi-event apps go to the event guide and single-event apps finish; with one
     * present, the load starts again without a network request.
     */
    private void checkDatabaseAvailable() {
        if (Product.getInstance().getAppComponent(DatabaseComponent.class).createScheduleDatabaseAccessUseCase().getCurrentDatabase() == null) {
            if (CONFIG.isMultiEventApp()) {
                routeToEventGuide();
            } else {
                finish();
            }
        } else {
            retryDatabaseRequest(null);
        }
    }

    /**
     * Login is needed when either the app or the loaded event requires it. A user who is not
     * logged in then goes to the event guide in multi-event apps or to the attendee check
     * otherwise; all other cases continue through routeAfterEvent.
     */
    private void routeForEvent(EventDTO event) {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        boolean authenticateUser = AttendeeApi.isLoginRequired(Controller.getContext()) || event.isLoginRequired();

        if (!loggedIn && authenticateUser) {
            if (CONFIG.isMultiEventApp()) {
                routeToEventGuide();
            } else {
                checkAttendeeAndNav();
            }
        } else {
            routeAfterEvent();
        }
    }

    /**
     * Runs whenever SHOW_TERMS_OF_USE finds nothing pending, not only right after the terms screen
     * was used.
     */
    private void acceptTerms() {
        Product.getInstance().onTermsAccepted();
    }

    private void retryDatabaseLoad(DialogInterface dialog, int which) {
        checkDatabaseAvailable();
    }

    /**
     * Looks up the event for the configured event code, using an empty string when none is set.
     * firstOrError takes only the first emission, so a source that completes without emitting
     * reaches onEventLoadError; both results are handled on the main thread.
     */
    private void loadEventPicker() {
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        DefaultEventUseCase eventUseCase = new DefaultEventUseCase(
                Product
                        .getInstance()
                        .getAppComponent(MEGComponent.class)
        );

        String event = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        if (event == null) {
            event = "";
        }

        eventDisposable = eventUseCase
                .getEvent(event)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onEventLoaded,
                        this::onEventLoadError
                );

    }

    /**
     * When Google Maps is disabled or Play services report success, startup moves on at once; only
     * a user-resolvable Play services error stops here to show the choice dialog, and errors that
     * cannot be resolved are passed over.
     */
    private void checkGoogleMapsAvailable() {

        if (!Util.isGoogleMapsEnabled(this)) {
            // continue without the Google Maps check
            setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }

        // Check to see if we have GoogleMaps available
        int playServicesAvailable = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(this.getApplicationContext());

        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesAvailable)) {
                showPlayServicesError(playServicesAvailable);
            } else {
                // continue without the Google Maps check
                setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            }
        } else {
            setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
        }
    }

    /**
     * Updates the security provider before continuing
     */
    private void updateSecurityProvider() {
        // The outcome decides the next step: success goes on to the Google Maps check, a
        // resolvable failure shows the Play services dialog, and any other failure skips the
        // Google Maps check entirely.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                setStep(Steps.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                // we try to continue even with an error
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    showPlayServicesError(errorCode);
                } else {
                    // continue without the Google Maps check
                    setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });
    }

    /**
     * Hands the intro check to the default executor, which in turn passes checkIntro back to the
     * main thread through runIntroDelayed.
     */
    private void runIntro() {
        ThreadManager.getDefault().execute(() -> {
            runIntroDelayed();
        });
    }

    private void onDatabaseDialogCancel(DialogInterface dialog) {
        checkDatabaseAvailable();
    }

    /**
     * If we detect that files were not migrated yet then we refresh cache
     */
    private void migrateCachedFiles() {
        // When Model reports that a cache reset is needed, the copied-files flag is removed, the
        // cache prefs cleared, cached files deleted and stored events cleared in GlobalScope;
        // otherwise nothing changes. onStart calls this, so the check repeats on every start.
        if (Model.needsCacheReset()) {
            PrefsGlobal.getInstance().remove2("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            PrefsCache.getInstance().clear();

            Model.deleteCachedFiles();

            EventRepositoryKt.clearEvents(
                    Product.getInstance().getAppComponent(MEGComponent.class).getEventRepository(),
                    GlobalScope.INSTANCE
            );
        }
    }

    /**
     * clearAndRestart uses this class as the target when restarting the app.
     */
    public static Class<?> getMainActivityClass() {
        return CONFIG.getMainActivityClass();
    }

    /**
     * Scheduled one second after onCreate, and only on first startup, when loadingView has been
     * looked up.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Negative button of the Play services dialog: startup continues without Google Maps.
     */
    private void onMapsRetry(DialogInterface dialog, int which) {
        setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }

    /**
     * Retry button of the multi-event database message dialog: restarts the database load without
     * a network request.
     */
    private void onDbErrorRetry(DialogInterface dialog, int which) {
        retryDatabaseRequest(null);
    }

    /**
     * Clears the stored database name and restarts the app at the main activity class.
     */
    private void clearAndRestart(DialogInterface dialog, int which) {
        Product.getInstance().getAppComponent(AppInfoProvider.class).setDbName(null);
        Util.restartApp(this, getMainActivityClass());
    }

    private void onPlayServicesRetry(int playServicesError, DialogInterface dialog, int which) {
        showPlayServicesResolution(playServicesError);
    }

    /**
     * Close button of the single-event database message dialog.
     */
    private void onDbErrorClose(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Same retry as onDbErrorRetry, wired to the positive button of the single-event dialog.
     */
    private void onDbErrorRetryAlt(DialogInterface dialog, int which) {
        retryDatabaseRequest(null);
    }

    /**
     * Cancelling the message dialog finishes the loader in single- and multi-event apps alike.
     */
    private void onDbErrorCancelled(DialogInterface dialog) {
        finish();
    }

    /**
     * attendeeLoaded has three values. True, or an existing login, moves to the event picker.
     * False shows the login-failed toast and, in a multi-event app, opens the event guide; in a
     * single-event app no step follows. Null shows no toast, opens the event guide in a
     * multi-event app and otherwise closes the whole task with finishAffinity.
     */
    private void onAttendeeChecked(Boolean attendeeLoaded) {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();

        if ((attendeeLoaded != null && attendeeLoaded) || loggedIn) {
            setStep(Steps.SHOW_MULTI_EVENT_PICKER);
        } else {
            if (attendeeLoaded != null) {
                AlertUtil
                        .createToast()
                        .setMessage(SEMANTICS.getAttendeeLoginFailedMessage())
                        .show();
            }

            if (CONFIG.isMultiEventApp()) {
                routeToEventGuide();
            } else if (attendeeLoaded == null) {
                finishAffinity();
            }
        }
    }

    /**
     * Called after event check finished
     *
     * @param attendeeLoaded Whether an attendee has been loaded or not
     */
    private void onNavAttendeeChecked(Boolean attendeeLoaded) {
        // remove extra
        Intent intent = getIntent();
        // The navigation extra is dropped before deciding, so it is not used for another attendee
        // load on a later pass.
        if (intent != null) {
            intent.removeExtra("navigation");
        }

        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        // a finished attendee check for a user who was not logged in before
        // sends a multi-event app to the event guide
        if (attendeeLoaded != null && !loggedIn && CONFIG.isMultiEventApp()) {
            // show all events
            routeToEventGuide();
        } else {
            // Reached when the check returned null, the user is logged in, or the app is
            // single-event. For example, null with no login shows the toast and restarts the chain
            // at START.
            if ((attendeeLoaded != null && attendeeLoaded) || loggedIn) {
                setStep(Steps.SHOW_MULTI_EVENT_PICKER);
            } else {
                AlertUtil
                        .createToast()
                        .setMessageResource(R.string.A0)
                        .show();

                // the attendee could not be loaded: start over
                setStep(Steps.START);
            }
        }
    }

    /**
     * Skips the prompt while finishing, stopped or after state was saved; the database flow then
     * sets no step until onResume restarts at START. Retrying passes the prompt's request into a
     * new database load, and cancelling goes to onNetworkRetryCancelled.
     */
    private void showNetworkError(NetworkAccess.Result.Error error) {
        if (isFinishing() || stopped || stateSaved) return;

        new NetworkAccessPrompt(this).showDialog(
                error,
                request -> retryDatabaseRequest(request),
                () -> onNetworkRetryCancelled()
        );
    }

    /**
     * Runs on the network executor. The weak activity reference goes into the router configuration
     * under currentActivity and is also given to onRoutingFinished for its toast and finish calls.
     */
    private void runPrestartupRouter(WeakReference activityLink, Uri data) {

        Map<String, Object> configuration = new HashMap<>();
        configuration.put("currentActivity", activityLink);

        Product
                .getInstance()
                .getAppComponent(RouterComponent.class)
                .navigate(
                        data.toString(),
                        configuration,
                        context -> onRoutingFinished(activityLink, context)
                );
    }

    private void runIntroDelayed() {
        try {
            Util.runOnMainThread(this::checkIntro);
        } catch (Throwable e) {
            // If passing the check to the main thread throws, the intro is treated as done so
            // startup is not left without a next step.
            setStep(Steps.INTRO_DONE);
        }
    }

    /**
     * Shows the interstitial only when it is due, state is not saved and there is an image source,
     * either interstitial images or a drawable resource; otherwise goes straight to INTRO. While
     * it is shown, the step advances only when the timer fires or the user skips.
     */
    private void showInterstitialOrIntro() {
        if (isInterstitialDue()) {
            boolean hasInterstitialImages = INFO.hasInterstitialImages();

            // only a non-0 resource ID means that the drawable exists
            boolean hasInterStresId = Reflect.getResourceId("drawable", INFO.getInterstitialDrawable()) > 0;

            if (!stateSaved && (hasInterStresId || hasInterstitialImages)) {
                InterstitialDialogFragment fragment = new InterstitialDialogFragment();
                fragment.show(getSupportFragmentManager(), "interstitial");

                Timer timerObj = new Timer();
                TimerTask timerTaskObj = new TimerTask() {
                    @Override
                    public void run() {
                        timerObj.cancel();
                        // The timer fires on its own thread and posts the check to the UI thread.
                        // interstitialShown makes this and onSkip mutually exclusive, so the
                        // interstitial time is saved only once.
                        // If the activity is stopped when the timer fires, the step does not
                        // advance; the next resume starts again from START.
                        Util.runOnMainThread(() -> {
                            if (!interstitialShown
                                    && !stopped
                                    && !isFinishing()) {
                                interstitialShown = true;
                                setStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
                            }
                        });
                    }
                };

                // The display time is configured in seconds, so a 3-second setting schedules the
                // task after 3000 ms.
                long delayTime = TimeUnit.SECONDS.toMillis(INFO.getInterstitialDurationSeconds());
                timerObj.schedule(timerTaskObj, delayTime);
            } else {
                setStep(Steps.INTRO);
            }
        } else {
            setStep(Steps.INTRO);
        }
    }

    /**
     * Maps each startup state to UI or a step. Loading, Skipped and Completed switch the bar to
     * indeterminate, and Skipped and Completed then move to DATABASE_READY. Downloading shows its
     * percentage, a network failure opens the retry prompt, NoDatabaseAvailable shows a fixed
     * message, and Error shows the dedicated database dialog for HTTP status 4016 or the
     * translated message otherwise. Every state is logged after handling.
     */
    private void onDatabaseState(DatabaseErrorTranslator databaseErrorTranslator, ScheduleDatabaseStartupUseCase.State state) throws Exception {
        if (state instanceof ScheduleDatabaseStartupUseCase.State.Loading) {
            updateProgress(ProgressKt.getINDETERMINATE());
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Downloading) {
            Progress progress = ((ScheduleDatabaseStartupUseCase.State.Downloading) state).getProgress();
            updateProgress(progress);
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.NetworkAccessFailure) {
            onNetworkAccessFailure(((ScheduleDatabaseStartupUseCase.State.NetworkAccessFailure) state).getError());
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.NoDatabaseAvailable) {
            showDatabaseErrorMessage(getString(R.string.O3));
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Skipped) {
            updateProgress(ProgressKt.getINDETERMINATE());
            setStep(Steps.DATABASE_READY);
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Completed) {
            updateProgress(ProgressKt.getINDETERMINATE());
            setStep(Steps.DATABASE_READY);
        } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Error) {
            Throwable error = ((ScheduleDatabaseStartupUseCase.State.Error) state).getReason();

            if (error instanceof HttpDatabaseUpdateError) {
                if (((HttpDatabaseUpdateError) error).getStatusCode() == 4016) {
                    showDatabaseError();
                } else {
                    showDatabaseErrorMessage(
                            databaseErrorTranslator.translate(error).getMessage()
                    );
                }
            } else {
                showDatabaseErrorMessage(
                        databaseErrorTranslator.translate(error).getMessage()
                );
            }

        }

        Log.debug(
                "Loader",
                "loadDatabase: " + state
        );
    }

    private void onGoogleDialogDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Single-event apps store the loaded event's id as the database name before routing;
     * multi-event apps leave the name unchanged.
     */
    private void onEventLoaded(EventDTO event) throws Exception {
        if (!CONFIG.isMultiEventApp()) {
            Product.getInstance().getAppComponent(AppInfoProvider.class).setDbName(event.getId());
        }

        routeForEvent(event);
    }

    /**
     * A failed or empty event lookup does not stop startup; it continues the same way as an event
     * that needs no login.
     */
    private void onEventLoadError(Throwable throwable) throws Exception {
        routeAfterEvent();
    }

    /**
     * Builds the launch intent for DualPanelActivity. A notification id extra is honoured only
     * when the intent has no data URI, and an id that cannot be read falls back to 0.
     */
    private void openDualPanel() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, DualPanelActivity.class);

        // dismiss the notification that opened the loader
        if (getIntent().getData() == null && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
            int notificationId = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (nm != null) {
                nm.cancel(notificationId);
            }
        }

        // package nav into intent
        Nav nav = getNavigationFromIntent();
        if (nav != null) {
            intent.putExtra("navigation", nav.toAndroidUri());

            // With a navigation target and several events the task is cleared and started anew;
            // with a target and at most one event the new activity goes on top; with no target an
            // existing instance is reordered to the front.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;

            if (!multipleEvents) {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP;
            }

            intent.setFlags(flags);
        } else {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // The bus is unregistered before leaving so bus events stop reaching this activity after
        // the hand-off; finish and a zero transition then close the loader without an animation.
        BusProvider.unregister(this);
        startActivity(intent);

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Errors from the stream itself, as opposed to Error states, are also shown as a translated
     * message dialog.
     */
    private void onDatabaseError(DatabaseErrorTranslator databaseErrorTranslator, Throwable throwable) throws Exception {
        showDatabaseErrorMessage(
                databaseErrorTranslator
                        .translate(throwable)
                        .getMessage()
        );
    }

    /**
     * With login enabled the LOGIN step decides whether an attendee check is needed; with it
     * disabled the app goes to the event guide.
     */
    private void routeAfterEvent() {
        // setup route after event is loaded
        if (Util.isLoginEnabled()) {
            setStep(Steps.LOGIN);
        } else {
            routeToEventGuide();
        }
    }

    /**
     * Opens the schedule database for the configured event code, or an empty string when none is
     * set, turning the use case's flow into an Observable. request is null on the first attempt
     * and comes from the network prompt on retries. Work runs on the IO scheduler and states
     * arrive on the main thread.
     */
    private void loadDatabase(NetworkAccess.Request request) {
        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }
        String event = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();

        if (event == null) {
            event = "";
        }

        DatabaseErrorTranslator databaseErrorTranslator = new DatabaseErrorTranslator(this);

        databaseDisposable = FlowExtensionKt.toObservable(
                Product
                        .getInstance()
                        .getAppComponent(DatabaseComponent.class)
                        .createScheduleDatabaseStartupUseCase()
                        .openDatabase(new ScheduleDatabaseStartupUseCase.Request(
                                event,
                                request
                        ))

        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (s) -> onDatabaseState(databaseErrorTranslator, s),
                        (e) -> onDatabaseError(databaseErrorTranslator, e)
                );
    }

    private void showTermsOfUse() {
        setStep(Steps.SHOW_TERMS_OF_USE);
    }

    /**
     * The step is stored before runStep is handed to the main thread, so callers on any thread can
     * advance the chain and runStep reads the latest value.
     */
    private void setStep(Steps step) {
        this.step = step;

        // queue next step
        Util.runOnMainThread(this::runStep);
    }

    /**
     * Run current step
     */
    private void runStep() {

        // A finishing loader stops the chain here instead of running further steps.
        if (isFinishing()) {
            finish();
            return;
        }

        Log.info("Loader", "load step: " + step);

        switch (step) {
            case START:
                // The product is initialized synchronously by Controller.onCreate, before any
                // activity starts, so the terms can be shown at once.
                showTermsOfUse();
                break;
            case SHOW_TERMS_OF_USE:
                // Only a pending terms requirement opens the terms screen; otherwise the terms are
                // accepted at once.
                if (Product.getInstance().getScreenComponent(TosComponent.class).createUseCase().isTermsOfServicePending()) {
                    openTermsOfUse();
                } else {
                    setStep(Steps.TERMS_OF_USE_ACCEPTED);
                }

                break;
            case TERMS_OF_USE_ACCEPTED:
                acceptTerms();
                setStep(Steps.RUN_PRESTARTUP_ROUTER);
                break;
            case RUN_PRESTARTUP_ROUTER:
                runRouterForUri();
                break;
            case SHOW_MULTI_EVENT_PICKER:
                loadEventPicker();
                break;
            case LOGIN:
                if (AttendeeApi.isLoginRequired(this)) {
                    checkAttendeeAndNav();
                } else {
                    setStep(Steps.INIT_APP);
                }

                break;
            case INIT_APP:
                // After the first full startup, model setup, the database load and the security
                // and Google Maps checks are skipped and the chain jumps to the interstitial.
                if (!startupComplete) {
                    ThreadManager.getDefault().execute(this::initModel);
                } else {
                    setStep(Steps.SHOW_INTERSTITIAL_PICTURE);
                }
                break;
            case APP_INITIATED:
                setStep(Steps.LOAD_DATABASE);
                break;

            case LOAD_DATABASE:
                // start loading the database
                retryDatabaseRequest(null);
                break;
            case DATABASE_READY:
                setStep(Steps.CHECK_SECURITY_UPDATE);
                break;
            case CHECK_SECURITY_UPDATE:
                updateSecurityProvider();
                break;
            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMapsAvailable();
                break;
            case GOOGLE_MAPS_AVAILABLE_CHECKED:
            case SHOW_INTERSTITIAL_PICTURE:
                scheduleInterstitial();
                break;
            case SAVE_INTERSTITIAL_SHOW_TIME:
                // The last-shown time is written only when interstitialTimeEnabled is set;
                // otherwise the stored time stays as it was.
                if (interstitialTimeEnabled) {
                    Prefs.getDefault().putLong2("PREF_interstitial_last_shown", System.currentTimeMillis());
                }

                setStep(Steps.INTRO);
                break;
            case INTRO:
                runIntro();
                break;
            case INTRO_DONE:
                // The seen flag is written unless onActivityResult set introCompleted for this
                // intro run.
                if (!introCompleted) {
                    Prefs.getDefault().putBoolean2("PREF_had_seen_intro_screen", true);
                }
                setStep(Steps.ROUTE_TO_FIRST_ACTIVITY);
                break;
            case ROUTE_TO_FIRST_ACTIVITY:
                // Set before leaving, so a later Loader instance in the same process takes the
                // shorter INIT_APP path and does not show the loading view.
                Loader.startupComplete = true;
                openDualPanel();
                break;
        }
    }

    /**
     * Runs on the default executor: resets Model, sets it up with the application context and
     * loads user data, then advances to APP_INITIATED.
     */
    private void initModel() {
        Model.reset();
        Model.init(Controller.getContext());
        UserData.load();
        setStep(Steps.APP_INITIATED);
    }

    /**
     * Logged-in users go straight to INIT_APP. Otherwise an attendee named in the navigation link
     * is loaded directly, and without one the general attendee check runs.
     */
    private void checkAttendeeAndNav() {
        // first check if we're already logged in or not
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        if (loggedIn) {
            setStep(Steps.INIT_APP);
        } else {
            Nav nav = getNavigationFromIntent();
            // check if attendee is known from nav
            if (nav != null && nav.hasAttendee()) {
                loadNavAttendee(nav);
            } else {
                loadAttendeeStatus();
            }
        }
    }

    /**
     * Returns Unit so it can serve as the network prompt's retry callback as well as a plain call;
     * Java returns null for that Unit.
     */
    private Unit retryDatabaseRequest(NetworkAccess.Request nextRequest) {
        loadDatabase(nextRequest);
        return null;
    }

    /**
     * The result arrives in onNavAttendeeChecked.
     */
    private void loadNavAttendee(Nav nav) {
        AttendeeApi.getInstance().loadAttendee(
                nav.getAttendeeId(),
                nav.getAttendeeKey(),
                this::onNavAttendeeChecked);
    }

    /**
     * Only a launch with a data URI goes through the router, on the network executor; without one
     * the chain moves straight to the event picker.
     */
    private void runRouterForUri() {
        Uri data = getIntent().getData();

        if (data != null) {
            WeakReference activityLink = new WeakReference(this);
            ThreadManager.getNetwork().execute(() -> {
                runPrestartupRouter(activityLink, data);
            });
        } else {
            setStep(Steps.SHOW_MULTI_EVENT_PICKER);
        }
    }

    /**
     * Ignored while stopped or finishing. Switching between indeterminate and determinate hides
     * the bar, changes the mode and shows it again; the percentage is set in both modes, and the
     * text is visible only for determinate progress.
     */
    private void updateProgress(Progress progress) {
        if (stopped || isFinishing()) {
            return;
        }

        if (progressBar != null) {
            if (progressBar.isIndeterminate() != progress.getIndeterminate()) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setIndeterminate(progress.getIndeterminate());
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setProgress(progress.getPercent(), true);
        }

        if (progressText != null) {
            if (progress.getIndeterminate()) {
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setText(R.string.b3);
                progressText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancel on the network prompt: multi-event apps fall back to the event guide, single-event
     * apps close the loader.
     */
    private Unit onNetworkRetryCancelled() {
        if (CONFIG.isMultiEventApp()) {
            routeToEventGuide();
        } else {
            finish();
        }

        return null;
    }

    /**
     * Compares the time since the stored last-shown time with the configured interval in hours.
     * With nothing stored the 0 default makes the whole clock value the elapsed time, so it counts
     * as due; with a 24-hour interval and a show 10 hours ago, 36,000,000 ms is below 86,400,000
     * ms, so it is not due.
     */
    private boolean isInterstitialDue() {
        long interstitialLastShown = Prefs
                .getDefault()
                .getLong2(
                        "PREF_interstitial_last_shown",
                        0L);

        long afterHoursAgo = TimeUnit.HOURS.toMillis(INFO.getInterstitialIntervalHours());

        return System.currentTimeMillis() - interstitialLastShown >= afterHoursAgo;
    }

    private boolean hasIntroToShow() {
        List<Intro> intros = Intro.loadForPage(Intro.IntroPage.STARTUP);
        boolean hasSeenIntro = Prefs
                .getDefault()
                .getBoolean2(
                        "PREF_had_seen_intro_screen",
                        false
                );

        return !intros.isEmpty()
                && !hasSeenIntro;
    }

    /**
     * Request code 213 is matched in onActivityResult, which picks the next step from the intro's
     * result code.
     */
    protected void startIntro() {
        Intent startIntent = new Intent(this, LoaderIntroActivity.class);
        startActivityForResult(startIntent, 213);
    }


    /**
     * Rewrites the current intent's data to /event_guide marked as redirected and starts an
     * activity with that same intent; the loader is not finished here.
     */
    protected void routeToEventGuide() {
        Intent intent = getIntent();

        // we send the guide a hint of what happened
        if (intent != null) {
            Nav nav = new Nav("/event_guide");
            nav.setRedirected(true);
            intent.setData(nav.toAndroidUri());
        }

        startActivity(intent);
    }

    /**
     * Called from the interstitial fragment; skipping ends the interstitial early and takes the
     * same SAVE_INTERSTITIAL_SHOW_TIME step the timer would.
     */
    @Override
    public void onSkip() {
        if (!interstitialShown) {
            interstitialShown = true;
            setStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }

    /**
     * For the intro request, 342 ends the intro normally, 333 ends it with introCompleted set, 300
     * closes the loader, and any other result, such as a back press, runs INTRO again. Request
     * 3771 resumes at LOAD_DATABASE whatever its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 213) {
            if (resultCode == 342) {
                setStep(Steps.INTRO_DONE);
            }
            // intro done without remembering that it was seen
            else if (resultCode == 333) {
                introCompleted = true;
                setStep(Steps.INTRO_DONE);
            } else if (resultCode == 300) {
                finish();
            } else {
                setStep(Steps.INTRO);
            }
        } else if (requestCode == 3771) {
            setStep(Steps.LOAD_DATABASE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bus handler for the database init event. Theme preloading starts with an empty callback, so
     * success sets no step; only an exception thrown while starting it moves the chain to
     * DATABASE_READY.
     */
    @Subscribe
    public void onAppDbInitTasksComplete(DbInitTaskedFinished message) {
        try {
            Theme.preloadAssets(success -> {
            });
        } catch (Exception e) {
            Log.errorWithThrowable("Loader", "Error while downloading theme files from the db", e);
            setStep(Steps.DATABASE_READY);
        }
    }

    /**
     * Orientation and theme are applied before super.onCreate and setContentView. The loading view
     * exists only on the first startup and appears after one second, so fast loads never show it.
     * Registering on the bus lets onAppDbInitTasksComplete receive events until onDestroy or
     * openDualPanel unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (CONFIG.isLockDeviceOrientation()) {
            // tablets are locked to landscape, phones to portrait
            boolean isTablet = Util.isTabletLayout();

            if (isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // theme the activity
        new LoaderActivityThemer(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o1);

        if (!Loader.startupComplete) {
            // show loading on startup
            loadingView = findViewById(R.id.W5);

            progressBar = findViewById(R.id.X5);
            progressText = findViewById(R.id.Y5);

            // show loading view after a short delay
            loadingView.postDelayed(
                    this::showLoadingView,
                    1000L);
        }

        BusProvider.register(this);
        MultiEventMode.init();
    }

    @Override
    protected void onDestroy() {
        // Disposing both subscriptions stops late event or database results from setting steps on
        // a destroyed activity.
        super.onDestroy();
        BusProvider.unregister(this);

        if (eventDisposable != null) {
            eventDisposable.dispose();
        }

        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets later steps read the new link; the onResume that follows
        // restarts the chain at START with it.
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        dialogController.onStop();
    }

    @Override
    protected void onResume() {
        // Every resume, including a return from the terms, intro or Play services screens,
        // restarts the chain at START, and each step checks its condition again, so work such as
        // the event lookup runs again too.
        super.onResume();
        stateSaved = false;
        dialogController.onStart();
        setStep(Steps.START);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by showNetworkError and showInterstitialOrIntro so no prompt or interstitial is
        // shown after state was saved; cleared again in onResume.
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cache migration runs on every start, before stopped is cleared.
        this.migrateCachedFiles();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, progress updates and database dialogs are suppressed, and the last
        // database dialog is dismissed.
        stopped = true;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Shown for HTTP status 4016. Retry and cancel both go through checkDatabaseAvailable; the
     * second button is added only when the event name is not blank and opens that value with
     * Util.openLink.
     */
    public void showDatabaseError() {
        if (stopped || isFinishing()) {
            return;
        }

        updateProgress(ProgressKt.getINDETERMINATE());

        Product product = Product.getInstance();
        final DatabaseSemantics semantics = product
                .getAppComponent(DatabaseComponent.class)
                .createDatabaseSemantics();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(semantics.getTitle());

        alert.setMessage(semantics.getMessage());

        alert.setNegativeButton(semantics.getRetryLabel(), (dialog, whichButton) -> retryDatabaseLoad(dialog, whichButton));

        String url = product
                .getAppComponent(AppInfoProvider.class).createInfo().getEventName();
        if (!Strings.isEmptyOrWhitespace(url)) {
            alert.setPositiveButton(semantics.getOpenUrlLabel(), (dialog, which) ->
                    Util.openLink(
                            Loader.this,
                            url));
        }

        // create the alertDialog
        alertDialog = alert.create();
        // check the database again when the alertDialog is cancelled
        alertDialog.setOnCancelListener(dialog -> onDatabaseDialogCancel(dialog));

        if (!isFinishing()) {
            alertDialog.show();
        }
    }


    /**
     * The message is logged even when the dialog is suppressed. Multi-event apps get retry and
     * clear-and-restart buttons; single-event apps get close and retry.
     */
    public void showDatabaseErrorMessage(String errorMessage) {
        Log.debug("Loader", "onDatabaseDownloadError: " + errorMessage);

        if (stopped || isFinishing()) {
            return;
        }

        updateProgress(ProgressKt.getINDETERMINATE());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(errorMessage);

        alertDialog = alert.create();
        if (CONFIG.isMultiEventApp()) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.D5), (dialog, which) -> onDbErrorRetry(dialog, which));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.c7), (dialog, which) -> clearAndRestart(dialog, which));
        } else {
            // closes the loader
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.C5), (dialog, which) -> onDbErrorClose(dialog, which));
            // attempts to load the database again
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.D5), (dialog, which) -> onDbErrorRetryAlt(dialog, which));
        }
        // close the loader when the alertDialog is cancelled
        alertDialog.setOnCancelListener(dialog -> onDbErrorCancelled(dialog));

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * May be called off the main thread; the prompt is handed to the main thread before anything
     * is shown.
     */
    public void onNetworkAccessFailure(NetworkAccess.Result.Error error) {
        Util.runOnMainThread(() -> {
            showNetworkError(error);
        });
    }

    //Steps for loading startup files
    protected enum Steps {
        /**
         * Declaration order follows the usual chain, but runStep decides each transition, and
         * steps can be skipped or revisited.
         */
        START,
        SHOW_TERMS_OF_USE,
        TERMS_OF_USE_ACCEPTED,
        RUN_PRESTARTUP_ROUTER,
        SHOW_MULTI_EVENT_PICKER,
        LOGIN,
        INIT_APP,
        /**
         * Set by initModel from the executor thread.
         */
        APP_INITIATED,
        LOAD_DATABASE,
        DATABASE_READY,
        CHECK_SECURITY_UPDATE,
        CHECK_GOOGLE_MAPS_AVAILABLE,
        GOOGLE_MAPS_AVAILABLE_CHECKED,
        /**
         * Entry point INIT_APP uses after the first startup; runStep handles it the same way as
         * GOOGLE_MAPS_AVAILABLE_CHECKED.
         */
        SHOW_INTERSTITIAL_PICTURE,
        SAVE_INTERSTITIAL_SHOW_TIME,
        /**
         * Also entered again when the intro activity returns a result code onActivityResult does
         * not match.
         */
        INTRO,
        INTRO_DONE,
        ROUTE_TO_FIRST_ACTIVITY,
    }
}
