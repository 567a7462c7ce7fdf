package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.io.Progress;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.network.NetworkAccess;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.DatabaseSemantics;
import com.pritelor.database.domain.DatabaseUpdateUseCase;
import com.pritelor.database.error.DatabaseErrorTranslator;
import com.pritelor.database.error.HttpDatabaseUpdateError;
import com.google.android.gms.common.util.Strings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.DatabaseDownloadDialogFragment;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RetryDBDownload;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

/**
 * Class to handle the auto download of the database
 */
public class DBDownloadControllerImpl implements DBDownloadController {

    /**
     * The application context is held rather than an activity, so this controller can outlive a
     * screen without pinning it.
     */
    private final Context context;
    /**
     * The view is held weakly, and every use goes through getView() and checks for null, because
     * the view can be collected before onDestroy runs.
     */
    private final WeakReference<DualPanelView> viewRef;

    private ProgressListener progressListener;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DatabaseDownloadDialogFragment downloadDialog;

    public DBDownloadControllerImpl(DualPanelView view,
                                    Bundle savedInstanceState) {
        this.context = Controller.getAppContext();
        this.viewRef = new WeakReference<>(view);

        // ensure progress listener is created
        ensureProgressListener();

        // After recreation, the dialog is looked up by the same "download_dialog" tag that
        // showDownloadDialogIfNeeded uses, and is re-registered so it keeps receiving progress.
        // ensureProgressListener runs first so the listener exists for this.
        if (savedInstanceState != null) {
            final DualPanelView realView = getView();
            if (realView != null) {
                FragmentManager fm = realView
                        .getSupportFragmentManager();
                downloadDialog = (DatabaseDownloadDialogFragment) fm
                        .findFragmentByTag("download_dialog");
                if (downloadDialog != null && progressListener != null) {
                    progressListener.addObserver(downloadDialog);
                }
            }
        }
    }

    /**
     * Handles errors from the db update use case observable
     *
     * @param mapper the error mapper
     * @param throwable the throwable
     */
    private void onUpdateError(
            DatabaseErrorTranslator mapper,
            Throwable throwable
    ) throws Exception {
        // Errors are turned into user text by the translator; showMessage only shows them while
        // the database is still fresh.
        showMessage(mapper.translate(throwable).getMessage());
    }

    /**
     * Handles updates in the DB update use case observable
     *
     * @param mapper the error mapper
     * @param maybeState  operational state
     */
    private void onDbStateUpdate(
            DatabaseErrorTranslator mapper,
            Optional<DatabaseUpdateUseCase.State> maybeState
    ) throws Exception {
        // this is guaranteed not to be empty
        final DatabaseUpdateUseCase.State state = maybeState.get();
        // The get() above only holds because the state subscription in checkForDbUpdate filters on
        // Optional::isPresent; an empty Optional would throw NoSuchElementException.
        final Progress progress = state.getProgress();

        // publish progress
        if (progressListener != null && !progress.getIndeterminate()) {
            // Indeterminate progress is not forwarded, so observers keep the last percent they
            // received.
            progressListener.notifyProgress(progress.getPercent());
        }

        // handle completion
        if (state.isCompleted()) {
            // update view with latest data
            Model.refreshDatabase(
                    context,
                    true
            );
        }

        // try to handle network error, prompt if necessary
        if (progressListener != null && state.getNetworkError() != null) {
            // The network error reaches the view only if the prompt interval has elapsed (see
            // shouldShowDownloadPrompt).
            progressListener.showNetworkError(
                    state.getNetworkError()
            );
        }

        // handle errors
        if (state.getError() != null) {
            showMessage(mapper.translate(state.getError()).getMessage());
        }
    }

    /**
     * Handles errors for the api
     *
     * @param mapper the mapper
     * @param throwable the throwable
     */
    private void onDbFlowError(
            DatabaseErrorTranslator mapper,
            Throwable throwable
    ) throws Exception {
        showMessage(mapper.translate(throwable).getMessage());
    }

    /**
     * Dismisses the dialog if showing
     */
    private void dismissDialogIfShowing() {
        // This runs from a delayed main-thread post, and the dialog may never have been created,
        // hence the null check.
        if (downloadDialog != null && downloadDialog.isAdded()) {
            downloadDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Updates the view progress bar
     * @param progress the latest progress value
     */
    private void updateViewProgress(int progress) {
        final DualPanelView v = getView();
        if (v != null) {
            v.setProgress(progress);
        }
    }

    /**
     * Updates the progress bar for the fragment if needed
     * @param progress the latest progress value
     */
    private void updateProgressIfNeeded(int progress) {
        // While the database is fresh, the view's own progress is not updated here; progress still
        // reaches observers through ProgressListener.notifyProgress.
        if (Database.isFreshDatabase()) {
            return;
        }

        // update on ui thread
        Util.runOnMainThread(() -> {
            updateViewProgress(progress);
        });
    }

    /**
     * Determines if the download prompt should be shown
     *
     * @return True if should show, otherwise false.
     */
    private static boolean shouldShowDownloadPrompt() {
        // The interval is in minutes. For example, an interval of 30 gives 1,800,000 ms. With no
        // stored cancel time (0), the result is true for any current clock value beyond the
        // interval.
        final Prefs p = Prefs.getDefault();
        // get time of last cancel
        long lastCancel = p.getLong2(
                "pref_download_prompt_cancel_time",
                0L
        );

        // return if time has passed
        return (System.currentTimeMillis() - lastCancel) >
                (CONFIG.getDbDownloadPromptInterval() * 60000L);
    }

    /**
     * Shows status message indicating that there is no connection
     */
    private void showStatusMessage() {
        // The no-network text goes to every live observer, not to the view directly.
        if (progressListener != null) {
            String message = context.getString(R.string.no_network_message);
            progressListener.notifyMessage(message);
        }
    }

    /**
     * Adds the view's progress observer
     */
    private void attachProgressObserver() {
        // Adds the view's observer to the listener; nothing happens when the view or its observer
        // is gone.
        final DualPanelView v = getView();
        if (v == null) {
            return;
        }

        // add the view's observer
        final DatabaseProgressObserver obs =
                v.getProgressObserver();
        if (obs == null) {
            return;
        }

        if (progressListener != null) {
            progressListener.addObserver(obs);
        }
    }

    /**
     * Checks the status of the database downloads
     */
    private void checkDatabase() {
        // The dialog is only considered for a fresh database, but the update check always runs.
        if (Database.isFreshDatabase()) {
            showDownloadDialogIfNeeded();
        }

        // check for an update of the database
        checkForDbUpdate(null);
    }

    /**
     * Checks if there is a db update
     */
    private void checkForDbUpdate(
            final NetworkAccess.Request request
    ) {
        // clear the existing resources
        disposables.clear();

        // The subscriptions from the previous check are released before this point, so an empty
        // group code leaves no check running at all.
        final AppInfoProvider dto = Product.getInstance().
                getAppComponent(AppInfoProvider.class);
        String groupId = dto.createInfo().getEventCode();
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        final DatabaseComponent databaseComponent =
                Product.getInstance().
                        getAppComponent(DatabaseComponent.class);

        final DatabaseUpdateUseCase databaseUpdateUseCase =
                databaseComponent
                        .getScheduleDatabaseUpdateUseCase();

        final DatabaseErrorTranslator mapper =
                new DatabaseErrorTranslator(
                        context
                );

        // The request is null when called from checkDatabase, and non-null only through
        // checkForUpdate.
        final DatabaseUpdateUseCase.Request updateRequest =
                new DatabaseUpdateUseCase.Request(
                        groupId,
                        request,
                        false
                );

        // observe on main thread
        final Disposable updateDisposable =
                FlowExtensionKt.toObservable(
                        databaseUpdateUseCase
                                .updateDatabase(updateRequest))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((state) -> {
                                    // Two streams are used. This one handles the result of the
                                    // update call, while observeState below feeds onDbStateUpdate.
                                    // Both are delivered on the main thread.
                                    handleUpdateState(
                                    mapper,
                                    state
                            );
                        },
                                (throwable) -> onUpdateError(
                                        mapper,
                                        throwable
                                ));

        // subscribe to state
        final Disposable stateSubscription =
                FlowExtensionKt.toObservableOfOptional(
                        databaseUpdateUseCase
                                .observeState())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(Optional::isPresent)
                        .subscribe(
                                (state) -> onDbStateUpdate(
                                        mapper,
                                        state
                                ),
                                (throwable) -> onDbFlowError(
                                        mapper,
                                        throwable
                                )
                        );

        // track subscriptions
        disposables.add(updateDisposable);
        // Both are tracked so that the next checkForDbUpdate or onDestroy releases them together.
        disposables.add(stateSubscription);
    }

    private DualPanelView getView() {
        return viewRef.get();
    }

    /**
     * Shows the download dialog if it was not shown before
     */
    private void showDownloadDialogIfNeeded() {
        // Network availability is read before any dialog work, so the status message below
        // reflects the state at entry.
        final DualPanelView view = getView();
        if (view == null) {
            return;
        }

        // get network status
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();

        // check if the dialog was shown already
        boolean downloadDialogShown = Prefs.getDefault().getBoolean2(
                "PREF_DB_DOWNLOAD_DIALOG_SHOWN",
                false
        );

        // push dialog if needed
        if (!downloadDialogShown) {
            final FragmentManager fm =
                    view.getSupportFragmentManager();
            // The tag must match the constructor's lookup so the dialog is found again after
            // recreation.
            downloadDialog = new DatabaseDownloadDialogFragment();
            downloadDialog.show(fm, "download_dialog");

            // The dialog is registered for progress, dismissed automatically after 8000 ms, and
            // then flagged in prefs so it is shown at most once.
            if (progressListener != null) {
                progressListener.addObserver(downloadDialog);
            }

            // schedule task to dismiss dialog
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> dismissDialogIfShowing(),
                    8000
            );

            // set that the dialog was shown
            // so it does not show again
            Prefs.getDefault().putBoolean2(
                    "PREF_DB_DOWNLOAD_DIALOG_SHOWN",
                    true
            );
        }

        // attach the observer also
        attachProgressObserver();

        // if no connection show status message
        if (!isNetworkAvailable) {
            // This runs after the dialog and the view observer are attached, so both receive the
            // no-network message.
            showStatusMessage();
        }
    }

    /**
     * Handles the result stream. Status code 4016 opens the update-required dialog instead of
     * showing a message; every other error is translated and shown.
     */
    private void handleUpdateState(
            DatabaseErrorTranslator mapper,
            DatabaseUpdateUseCase.State state
    ) throws Exception {
        // handle state
        Log.info("DBDownloadControllerImpl",
                "checkForDbUpdate: " + state);

        // handle errors
        Throwable error = state.getError();
        if (error != null) {

            // check for enhanced errors
            if (error instanceof HttpDatabaseUpdateError) {
                final HttpDatabaseUpdateError httpError =
                        (HttpDatabaseUpdateError) error;
                if (httpError.getStatusCode() == 4016) {
                    showUpdateRequiredDialog();
                    return;
                }
            }

            // handle generic errors
            showMessage(mapper.translate(error).getMessage());
        }


    }

    /**
     * Creates the progress listener if needed
     */
    private void ensureProgressListener() {
        // This is called from both the constructor and onStart. The listener is rebuilt only after
        // onDestroy has cleared it, and addObserver registers this controller only once.
        if (progressListener == null) {
            progressListener = new ProgressListener(
                    viewRef
            );
        }

        // add ourselves as an observer
        progressListener.addObserver(this);
    }

    /**
     * Shows notification message
     *
     * @param message the message to show
     */
    @Override
    public void showMessage(final String message) {
        // The fresh-database check runs on a worker thread, and the toast is then posted to the
        // main thread. Messages are dropped once the database is no longer fresh.
        ThreadManager.getInstance().execute(() -> {
            if (!Database.isFreshDatabase()) {
                return;
            }

            // show toast message on the main thread
            Util.runOnMainThread(() -> {
                AlertUtil.createToast().setMessage(
                        message
                ).show();
            });
        });
    }

    /**
     * Forces checking for update
     *
     * @param request the request
     */
    @Override
    public void checkForUpdate(NetworkAccess.Request request) {
        checkForDbUpdate(request);
    }

    /**
     * Updates the progress value
     *
     * @param progress the progress value
     */
    @Override
    public void updateProgress(final int progress) {
        // The work is moved to a worker thread first; updateProgressIfNeeded then posts the actual
        // view change back to the main thread.
        ThreadManager.getInstance().execute(() -> {
            updateProgressIfNeeded(progress);
        });
    }

    /**
     * Builds the dialog on the calling thread but shows it on the main thread. The store button is
     * added only when the url check passes.
     */
    public void showUpdateRequiredDialog() {
        final DualPanelView realView = getView();
        if (realView == null) {
            return;
        }

        final Product product = Product.getInstance();

        // The activity is captured by the store button's listener so it can be used to open the
        // upgrade link.
        final Activity activity = realView.
                getActivity();
        final DatabaseComponent databaseComponent =
                product.getAppComponent(
                        DatabaseComponent.class
                );
        final DatabaseSemantics component =
                databaseComponent.
                        createDatabaseSemantics();

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        activity
                );
        builder.setTitle(component.getUpgradeTitle());
        builder.setMessage(component.getUpgradeMessage());
        builder.setNegativeButton(
                component.getUpgradeDismissLabel(),
                (dialog, which) -> {}
        );


        AppInfoProvider dto = product.getAppComponent(
                AppInfoProvider.class
        );

        final String url =
                dto.createInfo().getEventName();

        // add button to open store
        if (!Strings.isEmptyOrWhitespace(url)) {
            builder.setPositiveButton(
                    component.getUpgradeOpenStoreLabel(),
                    (dialog, which) -> {
                        Util.openLink(
                                activity,
                                url
                        );
                    }
            );
        }

        Util.runOnMainThread(
                () -> {
                    builder.create().show();
                }
        );
    }

    @Override
    public void onStart() {
        // This re-creates the listener if onDestroy cleared it, then re-runs the full check.
        ensureProgressListener();
        checkDatabase();
    }

    @Override
    public void onResume() {
        // Bus registration is paired with onPause, so onRetryDBDownload is only delivered while
        // the screen is resumed.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        // Observers are cleared and the listener is dropped; every other use of progressListener
        // checks for null.
        if (progressListener != null) {
            progressListener.clearObservers();
            progressListener = null;
        }

        // clear the view as well
        final DualPanelView realView = viewRef.get();
        if (realView != null) {
            realView.clearView();
        }

        // Ends any running update and state subscriptions.
        disposables.clear();
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onRetryDBDownload(RetryDBDownload retryDBDownload) {
        // A retry repeats the whole check, including the one-time dialog logic.
        checkDatabase();
    }


    /**
     * Class to listen to database download progress
     */
    private static class ProgressListener {

        /**
         * Observers are held by weak reference. Cleared entries are pruned lazily during
         * notification rather than on removal.
         */
        private final WeakReference<DualPanelView> viewRef;
        private final Set<WeakReference<DatabaseProgressObserver>> observers =
                new HashSet<>();


        ProgressListener(final WeakReference<DualPanelView> vr) {
            this.viewRef = vr;
        }

        /**
         * Adds an observer
         *
         * @param observer the observer
         */
        void addObserver(final DatabaseProgressObserver observer) {
            // Locks on the listener itself, the same lock the notify methods hold while iterating.
            synchronized (this) {
                for (WeakReference<DatabaseProgressObserver> ref : observers) {
                    if (ref.get() == observer) {
                        return;
                    }
                }
                observers.add(
                        new WeakReference<>(
                                observer
                        )
                );
            }
        }

        /**
         * Removes all observers
         */
        synchronized void clearObservers() {
            observers.clear();
        }

        /**
         * Publishes message
         *
         * @param message the message to send to observers
         */
        synchronized public void notifyMessage(final String message) {
            // Observer callbacks run while the lock is held, so an observer must not add observers
            // from inside a callback on another thread and wait on it.
            final Iterator<WeakReference<DatabaseProgressObserver>> it =
                    observers.iterator();
            while (it.hasNext()) {
                // check for gc
                final DatabaseProgressObserver observer =
                        it.next().get();
                // A collected observer is removed through the iterator, which avoids a
                // ConcurrentModificationException.
                if (observer == null) {
                    it.remove();
                    continue;
                }

                observer.showMessage(message);
            }
        }

        /**
         * Shows network error
         *
         * @param error the network error
         */
        public void showNetworkError(
                final NetworkAccess.Result.Error error
        ) {
            // check if the download prompt should be shown
            if (!shouldShowDownloadPrompt()) {
                // This method does not touch the observer set, so it takes no lock.
                return;
            }

            // get view
            final DualPanelView realView = viewRef.get();
            if (realView == null) {
                return;
            }

            // send status
            realView.showNetworkError(error);
        }

        /**
         * Publishes progress
         *
         * @param progress the progress value (percent)
         */
        public void notifyProgress(int progress) {
            // Pruning here and in notifyMessage is the only place dead references leave the set.
            synchronized (this) {
                // update progress for all observers
                final Iterator<WeakReference<DatabaseProgressObserver>> it =
                        observers.iterator();
                while (it.hasNext()) {
                    // check for gc
                    final DatabaseProgressObserver observer =
                            it.next().get();
                    if (observer == null) {
                        it.remove();
                        continue;
                    }

                    observer.updateProgress(progress);
                }
            }
        }

    }
}
