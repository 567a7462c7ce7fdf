package com.pritelor.beacon

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.config.CONFIG
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.game.GameActionType
import com.selbero.azimov.game.GameApi
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The default implementation of [BeaconDelegateManager]
 * which is used to orchestrate all of our [BeaconDelegate]s.
 *
 * @see BeaconDelegateManager
 */
class DefaultBeaconDelegateManager(
    private val beaconController: BeaconController
) : BeaconDelegateManager {

    companion object {

        private const val LOG_TAG: String = "DefaultBeaconDelegateManager"

        /**
         * Preference key to store whether or not this feature is enabled.
         *
         * Expected to be `true`/`false`.
         */
        private const val PREF_KEY_ENABLED: String = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }

    /**
     * Runs at construction: without fine location permission, the stored flag is forced to false,
     * so isAvailable() reports false even if it was enabled earlier.
     */
    init {
        // Check if we have permission.
        if (!DangerousPermissionHelper("android.permission.ACCESS_FINE_LOCATION").hasPermission()) {
            PrefsGlobal.getInstance().putBoolean2(PREF_KEY_ENABLED, false)
        }
    }

    /**
     * The set of delegates we are managing.
     */
    private val delegates: MutableSet<BeaconDelegate> = mutableSetOf()

    /**
     * A subject so we can merge all of our [BeaconVisit]s from each [BeaconDelegate]
     */
    private val visitSubject = PublishSubject.create<BeaconVisit>()

    /**
     * Our beacon visit processor.
     *
     * @see visitSubject
     */
    private var subscription: Disposable? = null

    /**
     * Contains our disposables while we're listening.
     */
    private val disposables = CompositeDisposable()

    /**
     * @return True if at least one [BeaconDelegate] is enabled in our [delegates] set.
     */
    private fun anyDelegateEnabled(): Boolean = synchronized(delegates) {
        delegates.any { it.isEnabled() }
    }

    /**
     * @return True at least one of the [BeaconDelegate]s in our [delegates] set is supported.
     */
    private fun anyDelegateReady(): Boolean = synchronized(delegates) {
        delegates.any { it.isSupported() }
    }

    override fun start() {
        // Subscribe to visits from each of the delegates.
        if (subscription?.isDisposed != false) {
            subscription = visitSubject.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe { beaconController.handleVisit(it) }
        }

        synchronized(delegates) {
            // Pipe all visits through our subject.
            delegates.forEach {
                // Delegates already running are skipped, so calling start() again does not pipe
                // the same delegate's visits twice.
                if (!it.isRunning()) {
                    disposables.add(
                        it.observeVisits()
                            .subscribeOn(Schedulers.single())
                            .subscribe(
                                Consumer { visit -> visitSubject.onNext(visit) },
                                Consumer { Log.error(LOG_TAG, it.message) }
                            )
                    )
                    it.start()
                }
            }
        }

        // Record the enable-Bluetooth game action.
        GameApi.getInstance().sendAction(GameActionType.ENABLE_BLUETOOTH)
    }

    override fun stop() {
        // Dispose our subscriber
        subscription?.dispose()
        // Forward to each of the delegates.
        delegates.forEach { it.stop() }
        // Kill our cleanup disposables.
        disposables.clear()
    }

    override fun hasServices(): Boolean = synchronized(delegates) { delegates.isNotEmpty() }

    override fun isAvailable(): Boolean = PrefsGlobal.getInstance().getBoolean2(PREF_KEY_ENABLED, false)

    override fun isEnabled(): Boolean {
        return synchronized(delegates) {
            when {
                // The global config gate comes first; when it is off, no delegate is consulted.
                CONFIG.isBeaconAllEnable() -> {
                    // This is true when any delegate is permitted and false for an empty set.
                    // Boolean `or` does not short-circuit, so isPermitted() is called on every
                    // delegate.
                    delegates.fold(false) { permitted, delegate ->
                        // Is permitted to start
                        permitted or delegate.isPermitted()
                    }
                }
                else -> false
            }
        }
    }

    override fun requestEnable(
        activity: ComponentActivity?,
        enabled: Boolean,
        listener: BeaconDelegateManager.EnabledListener?
    ) {
        // Check the overall configuration first.
        // If it is disabled, we can't enable.
        val wantToEnable = isEnabled() && enabled

        fun setEnabled(enabled: Boolean) {
            // Store whether or not we're enabled.
            PrefsGlobal.getInstance().putBoolean2(PREF_KEY_ENABLED, enabled)
            // Send off to our listener.
            listener?.onEnabledChanged(enabled)
        }

        if (wantToEnable) {
            // Grab a weak reference since we'd like an activity
            // result if we can get one.
            val activityRef = WeakReference<Activity>(activity)
            if (activity != null) {
                // If we have an activity, do the enabling dynamically.
                val scope = activity.lifecycleScope
                // lifecycleScope is cancelled when the activity is destroyed, and then neither
                // start() nor setEnabled() runs.
                scope.launch {
                    val bluetoothEnabled = enableBluetooth()
                    // This runs even when Bluetooth failed, so the location prompt is still shown.
                    val gpsEnabled = enableGps(activityRef)

                    // Both prompts must succeed. start() runs before the flag is stored, so the
                    // listener hears of a manager that is already started.
                    if (bluetoothEnabled && gpsEnabled) {
                        start()
                        setEnabled(true)
                    } else {
                        setEnabled(false)
                    }
                }

            } else {
                // Without an activity nothing can be prompted, so the request is stored as
                // disabled.
                setEnabled(false)
            }
        } else {
            // wantToEnable is false here, so this stops everything and persists false.
            stop()
            setEnabled(wantToEnable)
        }
    }

    /**
     * Bluetooth matters only when some delegate is enabled. After that, both the stored flag and
     * isEnabled() must hold.
     */
    override fun isListening(): Boolean = when {
        // If bluetooth delegates are enabled, check bluetooth status
        anyDelegateEnabled() && !Util.isBluetoothEnabled() -> false
        // Check availability and enabled
        !isAvailable() || !isEnabled() -> false
        else -> true
    }

    /**
     * Attempts to enable bluetooth if
     *
     * - Bluetooth is not currently enabled
     * - Any of the [BeaconDelegate]s are enabled
     */
    private suspend fun enableBluetooth(): Boolean = suspendCoroutine {
        // With no enabled delegate, or Bluetooth already on, there is nothing to do and this
        // counts as success.
        if (anyDelegateEnabled() && !Util.isBluetoothEnabled()) {
            AlertUtil.createToast()
                .setMessageResource(R.string.beacon_enabling_bluetooth)
                .setDuration(IAlertBuilder.Duration.SHORT)
                .show()
            // A null result counts as failure.
            Util.enableBluetooth { success ->
                it.resume(success == true)
            }
        } else {
            it.resume(true)
        }
    }

    /**
     * Attempts to enable location services if
     *
     * - Location is not currently enabled
     * - Any of the [BeaconDelegate]s are supported
     *
     * Resumes with `true` when there is no [LocationManager].
     */
    private suspend fun enableGps(activityRef: WeakReference<Activity>): Boolean =
        suspendCoroutine {
            val locationManager =
                Controller.appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager != null) {
                // API 28+ has a single location switch. Older versions count either the GPS or the
                // network provider as enabled.
                val gpsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    locationManager.isLocationEnabled
                } else {
                    // Treats a failing provider lookup as disabled.
                    val safeIsProviderEnabled: LocationManager.(String) -> Boolean = { provider ->
                        try {
                            isProviderEnabled(provider)
                        } catch (e: Exception) {
                            false
                        }
                    }
                    locationManager.safeIsProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.safeIsProviderEnabled(LocationManager.NETWORK_PROVIDER)
                }
                // A prompt is shown only when some delegate is supported and location is off.
                if (anyDelegateReady() && !gpsEnabled) {
                    AlertUtil.createToast()
                        .setMessageResource(R.string.beacon_enabling_location)
                        .setDuration(IAlertBuilder.Duration.SHORT)
                        .show()

                    val locationRequest = LocationRequest()
                    val request = LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .build()

                    // Once the activity is gone the app context is used, and the failure branch
                    // cannot show a resolution.
                    val client = LocationServices.getSettingsClient(activityRef.get() ?: Controller.appContext)
                    val task = client.checkLocationSettings(request)

                    // A cancelled settings check resumes with true, the same as success.
                    task.addOnCanceledListener {
                        it.resume(true)
                    }
                    task.addOnSuccessListener { _ ->
                        it.resume(true)
                    }
                    task.addOnFailureListener { throwable ->
                        val activity = activityRef.get()
                        if (throwable is ResolvableApiException && activity != null) {
                            try {
                                // This resumes with true as soon as the resolution UI is launched.
                                // The user's answer is not awaited here.
                                throwable.startResolutionForResult(activity, 0)
                                it.resume(true)
                            } catch (e: IntentSender.SendIntentException) {
                                it.resume(false)
                            }
                        } else {
                            // A non-resolvable failure, or a missing activity, is logged and
                            // reported as false.
                            Log.errorWithThrowable(
                                LOG_TAG,
                                "Error enabling GPS for beacons",
                                throwable
                            )
                            it.resume(false)
                        }
                    }
                } else {
                    it.resume(true)
                }
            } else {
                // Without a LocationManager the check is skipped and treated as enabled.
                it.resume(true)
            }
        }

}
