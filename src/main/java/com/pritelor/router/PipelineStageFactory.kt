/*
 * Builds the named stages of the deep-link routing pipeline, each a function that takes a
 * RoutingContext and returns an Observable of the next context. Stages pass state only through the
 * context's data map, reading keys such as "currentEvent", "eventCode", "event",
 * "currentActivity", "rawPath", "token" and "refresh" and adding keys through withUpdates. The
 * stages shown here report problems by emitting a failed or cancelled context rather than an
 * Observable error. Order matters: the exists stage supplies "event" for the coming-soon, login
 * and select stages, and the current-event stage supplies "currentEvent" for the deselect and
 * select stages. Several stages also change app-wide state such as the preferences cache, the
 * database name and Loader.startupComplete.
 */
package com.pritelor.router

import androidx.fragment.app.FragmentActivity
import com.pritelor.config.CONFIG
import com.pritelor.config.SEMANTICS
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTO
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.cancelled
import com.pritelor.router.data.failed
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.PipelineStageFailedException
import com.pritelor.router.error.PipelineStageFailureCause
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.multievent.MultiEventSelectedListener
import com.selbero.azimov.registration.RegistrationController
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.ObservableEmitter
import java.lang.ref.WeakReference

/**
 * Create pipeline stages easily
 */
internal class PipelineStageFactory {

    /**
     * Named companion, so callers create stages as PipelineStageFactory.createXxx() without an
     * instance of the outer class.
     */
    companion object Factory {

        fun createGetFirstScreenPipelineStage(): PipelineStage {
            // Takes only the first emission of the navigation use case and maps its default item's
            // URI into "firstScreenUri"; if that chain ends empty, toSingle falls back to the
            // unchanged context, so this stage never fails.
            return PipelineStage("Get First Screen for Event") { routingContext ->
                Product.getInstance()
                    .getAppComponent(NavigationComponent::class.java)
                    .useCaseObservable
                    .firstElement()
                    .flatMap { it.getDefaultNavigationItem() }
                    .map { routingContext.withUpdates(mapOf("firstScreenUri" to it.uri.toString())) }
                    .toSingle(routingContext)
                    .toObservable()
            }
        }

        /**
         * Get the currently selected event code
         */
        fun createCurrentEventStage(): PipelineStage {
            // Reads the event code from a freshly created app info object on each run instead of
            // caching it, so the value reflects the selection at the time the pipeline runs.
            return PipelineStage("Get currently selected event") {
                val appInfo = Product.getInstance()
                    .getAppComponent(AppInfoProvider::class)
                    .createInfo()
                val currentEvent = appInfo.eventCode
                // Null or empty leaves "currentEvent" absent, which later stages treat the same as
                // no event being selected.
                if (currentEvent.isNullOrEmpty()) {
                    return@PipelineStage Observable.just(it)
                } else {
                    return@PipelineStage Observable.just(it.withUpdates(mapOf("currentEvent" to currentEvent)))
                }
            }
        }

        /**
         * Deselect current event
         */
        fun createDeselectEventStage(): PipelineStage {
            return PipelineStage("Deselect current event") { routingContext ->
                val data = routingContext.data
                val currentEvent = data["currentEvent"]
                val newEvent = data["eventCode"]
                // Nothing to deselect when either code is missing or the link targets the event
                // already open; for example, currentEvent "A" with eventCode "A" passes the
                // context through unchanged.
                if (currentEvent == null || newEvent == null || currentEvent == newEvent) {
                    return@PipelineStage Observable.just(routingContext)
                } else {
                    val attendeeApi = AttendeeApi.getInstance()
                    // The user is asked before switching only when an attendee is logged in and
                    // the multi-profile config is on; otherwise the reset happens silently in the
                    // else branch.
                    val promptForLogout = attendeeApi.isLoggedIn && CONFIG.isAttendeeMultiProfile()
                    if (promptForLogout) {
                        // Observable.create defers showing the dialog until the stage is
                        // subscribed; the stream emits exactly one context once the dialog's
                        // listener fires.
                        val logoutObservable =
                            Observable.create<RoutingContext> { emitter: ObservableEmitter<RoutingContext> ->
                                val fragment = DialogController.showLogoutDialogWithOptions(
                                    false,
                                    SEMANTICS.logoutSwitchEvents(),
                                    true
                                ) as LogoutDialog_Fragment

                                fragment.setOnFinishListener(object : OnFinishListener {
                                    override fun onFinish(success: Boolean?) {
                                        // A null or false result counts as a refusal and yields a
                                        // cancelled context, so the switch stops without the state
                                        // being reset.
                                        if (success == true) {
                                            // Clears cached prefs, drops the event database name
                                            // and marks startup as incomplete, then sets
                                            // "currentEvent" to null so the select stage sees no
                                            // current event and selects the new one.
                                            PrefsCache.getInstance().clear()
                                            Product.getInstance()
                                                .getAppComponent(AppInfoProvider::class)
                                                .setDbName(null)
                                            Loader.startupComplete = false
                                            emitter.onNext(routingContext.withUpdates(mapOf("currentEvent" to null)))
                                        } else {
                                            emitter.onNext(routingContext.cancelled("User cancelled"))
                                        }
                                        emitter.onComplete()
                                    }
                                })
                            }

                        return@PipelineStage logoutObservable
                    } else {
                        // Same reset as the confirmed-dialog path, performed immediately because
                        // no logout prompt is needed.
                        PrefsCache.getInstance().clear()
                        Product.getInstance()
                            .getAppComponent(AppInfoProvider::class)
                            .setDbName(null)
                        Loader.startupComplete = false

                        return@PipelineStage Observable.just(routingContext.withUpdates(mapOf("currentEvent" to null)))
                    }
                }
            }
        }

        /**
         * Check if an event is active
         */
        fun createComingSoonStage(): PipelineStage {
            return PipelineStage("Check if event is coming soon") { routingContext ->
                if (routingContext.data["event"] == null) {
                    // Requires the "event" value that the exists stage stores; without it the
                    // stage fails instead of throwing on the cast below.
                    return@PipelineStage Observable.just(routingContext.failed(InvalidRoutingContextStateException("pid key not populated.")))
                }
                val eventDTO = routingContext.data["event"] as EventDTO
                // Only an active event passes unchanged; an inactive one fails with
                // EventIsNotActive so callers can tell it apart from a missing event.
                if (eventDTO.isActive) {
                    return@PipelineStage Observable.just(routingContext)
                } else {
                    return@PipelineStage Observable.just(
                        routingContext.failed(
                            PipelineStageFailedException(
                                "Event code is not active.",
                                PipelineStageFailureCause.EventIsNotActive
                            )
                        )
                    )
                }
            }
        }

        /**
         * Check if an EventDTO with the specified code exists.
         */
        fun createEventExistsStage(): PipelineStage {
            return PipelineStage("Check if event exists") { routingContext ->
                if (routingContext.data["eventCode"] == null) {
                    // Guards the String cast below; a missing deep-link event code is an invalid
                    // context, not a lookup miss.
                    return@PipelineStage Observable.just(routingContext.failed(InvalidRoutingContextStateException("eventCode key not populated.")))
                }
                val eventCode = routingContext.data["eventCode"] as String
                // On a match the looked-up value is stored under "event"; if the lookup completes
                // empty, defaultIfEmpty supplies a failed context with EventDoesNotExist.
                Product.getInstance()
                    .getAppComponent(MEGComponent::class.java)
                    .eventUseCase
                    .eventExists(eventCode)
                    .map { routingContext.withUpdates(mapOf("event" to it)) }
                    .defaultIfEmpty(
                        routingContext.failed(
                            PipelineStageFailedException(
                                "Could not find event code specified in deeplink.",
                                PipelineStageFailureCause.EventDoesNotExist
                            )
                        )
                    )
                    .toObservable()
            }
        }

        /**
         * Check if the event we are deep linking into requires login and we are not logged in and prompt for login
         */
        fun createEventLoginRequiredStage(): PipelineStage {
            return PipelineStage("Check if event requires login and prompt user") { routingContext ->
                if (routingContext.data["event"] == null) {
                    return@PipelineStage Observable.just(routingContext.failed(InvalidRoutingContextStateException("pid key not populated.")))
                }

                val observable: Observable<RoutingContext> =
                    Observable.create { emitter: ObservableEmitter<RoutingContext> ->
                        val activity =
                            (routingContext.data["currentActivity"] as? WeakReference<FragmentActivity?>)?.get()
                        if (activity == null) {
                            emitter.onNext(routingContext.failed(InvalidRoutingContextStateException("Reference to activity lost.")))
                            emitter.onComplete()
                        } else {
                            val event = routingContext.data["event"] as EventDTO
                            // A login is needed only when the event demands it and no token is
                            // stored for this event's id; all other cases pass through unchanged.
                            if (event.isLoginRequired && !Sync.hasToken(event.id)) {
                                val rawPath = routingContext.data["rawPath"] as String
                                // A magic-link path carrying both "token" and "refresh" skips the
                                // login UI and only sets a flag; the select stage later completes
                                // that login using the same two keys.
                                if (rawPath.startsWith("/magic-link")
                                    && routingContext.data.containsKey("token")
                                    && routingContext.data.containsKey("refresh")
                                ) {
                                    // Passwordless login is required before this deeplink can be included
                                    emitter.onNext(
                                        routingContext.withUpdates(
                                            mapOf(
                                                "passwordlessLoginRequired" to true
                                            )
                                        )
                                    )
                                    emitter.onComplete()
                                    return@create
                                }

                                // Shows the event's login flow on the activity; the stream stays
                                // pending until the callback runs, then passes the context on
                                // unchanged.
                                MultiEventSelectedListener.requireLogin(
                                    event,
                                    activity,
                                    true
                                ) {
                                    emitter.onNext(routingContext)
                                    emitter.onComplete()
                                }
                            } else {
                                emitter.onNext(routingContext)
                                emitter.onComplete()
                            }
                        }
                    }

                return@PipelineStage observable
            }
        }

        /**
         * Select an event in [MEGComponent]
         */
        fun createSelectEventStage(): PipelineStage {
            // Delegates to a private function so the long selection logic can use early returns.
            return PipelineStage("Select event", this::selectEventAction)
        }

        /**
         * When no event is selected, points the database at the event id, records the access,
         * resets registration and checks offline availability before storing "currentEvent". It
         * then completes a pending passwordless login if the login stage flagged one. A missing
         * "event" or "currentActivity", or an event with no downloaded schedule while offline,
         * yields a failed context.
         */
        private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {
            // Only select the event if no current event is set yet
            val currentEvent = routingContext.data["currentEvent"]
            var updatedRoutingContext = routingContext

            // A null "currentEvent" covers both an absent key and the explicit null written by the
            // deselect stage.
            if (currentEvent == null) {
                if (routingContext.data["event"] == null) {
                    return Observable.just(
                        routingContext.failed(
                            InvalidRoutingContextStateException("pid key not populated.")
                        )
                    )
                }

                if (routingContext.data["currentActivity"] == null) {
                    return Observable.just(
                        routingContext.failed(
                            InvalidRoutingContextStateException("currentActivity key not populated.")
                        )
                    )
                }

                val eventDTO = routingContext.data["event"] as EventDTO
                // The database name is set to the event id first, so the use case and database
                // calls below act on this event.
                product()
                    .getAppComponent(AppInfoProvider::class)
                    .setDbName(eventDTO.id)

                // Set current event
                product()
                    .getAppComponent(MEGComponent::class)
                    .eventUseCase
                    .eventAccessed(eventDTO)
                    .subscribeOn(Schedulers.io())
                    .subscribe()

                // Registration state from the previous event is cleared once the new event has
                // been selected.
                RegistrationController.getInstance().reset()

                val scheduleDbAccess = product()
                    .getAppComponent(DatabaseComponent::class)
                    .createScheduleDatabaseAccessUseCase()
                // A non-null current schedule database means the schedule was downloaded before
                // and can be used offline; with neither that nor a network, the selection is
                // rolled back by resetting the database name to null.
                val hasDownloadedScheduleBefore = scheduleDbAccess.getCurrentDatabase() != null
                if (!hasDownloadedScheduleBefore && !NetworkUtil.isNetworkAvailable()) {
                    AlertUtil.createToast().setMessageResource(R.string.B5).show()
                    Product.getInstance()
                        .getAppComponent(AppInfoProvider::class)
                        .setDbName(null)
                    return Observable.just(
                        routingContext.failed(PipelineStageFailedException("Event code is not available offline"))
                    )
                }

                // The stored "currentEvent" is the event id, the same value just used as the
                // database name.
                updatedRoutingContext =
                    routingContext.withUpdates(mapOf("currentEvent" to eventDTO.id))
            }

            // Complete the passwordless login with the deeplink tokens when it was requested
            val observable =
                Observable.create { emitter: ObservableEmitter<RoutingContext> ->
                    val data = updatedRoutingContext.data
                    // Checks only that the key is present; the login stage sets it to true when it
                    // sets it at all.
                    if (!data.containsKey("passwordlessLoginRequired")) {
                        emitter.onNext(updatedRoutingContext)
                        emitter.onComplete()
                        return@create
                    }

                    // Both keys are present because the login stage sets the flag only when
                    // "token" and "refresh" both exist.
                    val token = data["token"] as String
                    val refresh = data["refresh"] as String
                    AttendeeApi.getInstance()
                        .saveTokens(
                            token,
                            refresh,
                            object : OnFinishListener {
                                override fun onFinish(success: Boolean?) {
                                    // A null success value is treated as a failure.
                                    val result = success == true
                                    if (result) {
                                        emitter.onNext(
                                            updatedRoutingContext.withUpdates(
                                                mapOf("passwordlessResult" to success)
                                            )
                                        )
                                        emitter.onComplete()
                                    } else {
                                        // On failure the database name is cleared again, undoing
                                        // the selection made above, before a failed context is
                                        // emitted.
                                        Product.getInstance()
                                            .getAppComponent(AppInfoProvider::class)
                                            .setDbName(null)
                                        emitter.onNext(
                                            updatedRoutingContext.failed(
                                                PipelineStageFailedException(
                                                    "Passwordless authentication failed"
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        )
                }

            // Returned cold, so the token save runs only when the pipeline subscribes to this
            // stage.
            return observable
        }
    }


}
