package com.pritelor.analytics2.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.user.User;
import com.selbero.azimov.util.Log;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager to dispatch events and route them to analytics services
 *
 */
public class AnalyticsManager {

    private static final String LOG_TAG = "AnalyticsManager";

    private final AnalyticsComponent component;
    private final Set<AnalyticsService> services = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * This starts as true, so actions dispatched before start() completes are queued instead of
     * sent.
     */
    private final AtomicBoolean deferring = new AtomicBoolean(true);
    /**
     * Actions are added at the tail and popped from the head, so queued actions replay oldest
     * first. If A, B and C are queued, they are dispatched as A, B, C.
     */
    private final Deque<Consumer<AnalyticsService>> pendingActions = new LinkedList<>();

    public AnalyticsManager(@NonNull AnalyticsComponent component) {
        this.component = component;
    }

    // This will flush any pending actions from being deferred
    private synchronized void flushPending() throws Exception {
        // Deferring must be cleared before draining. Otherwise each dispatch inside the loop would
        // push its action back and the loop would never end.
        this.deferring.set(false);

        while (!this.pendingActions.isEmpty()) {
            // Replayed actions always pass false, so a queued trackScreen does not keep its
            // main-thread request.
            this.dispatch(
                this.pendingActions.pop(),
                false
            );
        }
    }

    // Log an error to the console
    private void logError(Throwable error) {
        Log.verbose(LOG_TAG, error.getMessage());
    }

    // Dispatch an action to all the services
    private void dispatch(@NonNull Consumer<AnalyticsService> action,
                          boolean requiresMainThread) {
        // While analytics are disabled, actions are dropped rather than queued. This check also
        // runs again for each action replayed by flushPending.
        if (!this.component.getConfig().isEnabled()) {
            return;
        }

        synchronized (this) {
            if (this.deferring.get()) {
                this.pendingActions.addLast(action);
                return;
            }
        }

        Scheduler workerThread = Schedulers.newThread();
        Scheduler scheduler = workerThread;

        if (requiresMainThread) {
            scheduler = AndroidSchedulers.mainThread();
        }

        // The action runs once per registered service. An error ends this subscription, so the
        // services after the failing one skip this action. The error is only logged.
        Disposable[] subscription = new Disposable[1];
        Observable.fromIterable(this.services)
            .subscribeOn(Schedulers.single())
            .observeOn(scheduler)
            .doOnSubscribe(d -> {
                subscription[0] = d;
                this.disposables.add(d);
            })
            .doFinally(() -> this.disposables.delete(subscription[0]))
            .subscribe(
                action,
                error -> this.logError(error)
            );
    }

    /**
     * Stop all analytics
     */
    public void stop() {
        // Any queued actions are discarded, not replayed. Deferring is turned off, so dispatches
        // after stop are sent straight away if analytics are still enabled.
        this.deferring.set(false);
        this.pendingActions.clear();
        this.disposables.clear();

        this.disposables.add(
            Observable.fromIterable(this.services)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(AnalyticsService::stop,
                           error -> this.logError(error),
                           this.disposables::clear
                )
        );
    }

    /**
     * Start all analytics
     */
    public void start() {
        // flushPending is the completion callback. It runs only if every service's start finished
        // without error; otherwise deferring stays true and the queue keeps growing.
        this.disposables.add(
            Observable.fromIterable(this.services)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(AnalyticsService::start,
                           error -> this.logError(error),
                           this::flushPending
                )
        );
    }

    /**
     * Mark the group for the user
     *
     * @param group the group
     */
    public void identifyGroup(@NonNull Group group) {
        this.dispatch(service -> service.identifyGroup(group),
                      false);
    }

    /**
     * Identify the user
     *
     * @param user the user
     */
    public void identifyUser(@Nullable User user) {
        this.dispatch(service -> service.identifyUser(user),
                      false);
    }

    /**
     * Register service with the manager
     *
     * @param service the service
     */
    public void register(@NonNull AnalyticsService service) {
        // Services are held in a HashSet, so registering an equal service twice has no effect.
        this.services.add(service);
    }

    /**
     * Reset the session for the user
     */
    public void reset() {
        this.dispatch(
            AnalyticsService::reset,
            false
        );
    }

    /**
     * Track the screen for the user
     *
     * @param screen the screen
     */
    public void trackScreen(@NonNull Screen screen) {
        // This is the only action that asks for the main thread.
        this.dispatch(
            service -> service.trackScreen(screen),
            true
        );
    }

    /**
     * Track the event for the user
     *
     * @param event the event
     */
    public void trackEvent(@NonNull Event event) {
        this.dispatch(
            service -> service.trackEvent(event),
            false
        );
    }

}
