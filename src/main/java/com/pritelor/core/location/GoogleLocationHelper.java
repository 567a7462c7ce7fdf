/*
 * Gets one device location as an RxJava Observable from the Google Play fused location provider,
 * at low-power priority. getLocation stores the activity weakly and asks for coarse location
 * permission if it is missing. It then checks location settings, checks permission again, requests
 * updates and takes the first result. The activity reference is shared state: while it is still
 * alive, settings checks and resolution dialogs use it; otherwise the application context is used
 * and no dialog is shown. The stream ends empty if the permission recheck fails or location is
 * unavailable, and it errors if five seconds pass without an event.
 */
package com.pritelor.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.selbero.azimov.helper.DangerousPermissionHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for fetching location
 */
public class GoogleLocationHelper {

    private final Context context;
    /**
     * Weak so the helper does not keep a finished activity alive. It is replaced on each
     * getLocation call.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    private final FusedLocationProviderClient locationClient;
    private final DangerousPermissionHelper permissionHelper;

    public GoogleLocationHelper(Context context) {
        this.context = context;
        this.permissionHelper = new DangerousPermissionHelper("android.permission.ACCESS_COARSE_LOCATION");
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Used by both the settings check and the update request, so both describe the same low-power
     * request with a five-second interval.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(5000L);
        return locationRequest;
    }

    private Context getActivityOrContext() {
        Activity activity = activityRef.get();
        return activity != null ? activity : this.context;
    }

    private Completable checkLocationSettings() {
        return Completable.create(e -> checkSettings(e));
    }

    private void checkSettings(CompletableEmitter emitter) throws Exception {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        LocationSettingsRequest request = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(getActivityOrContext());

        settingsClient.checkLocationSettings(request)
                .addOnCompleteListener(task -> onSettingsResult(emitter, task));
    }


    /**
     * Starts the system dialog that lets the user change location settings. This happens only when
     * an activity is still held and the error is resolvable. A failure to send the intent is
     * ignored.
     */
    private void resolveApiException(ApiException exception) {
        try {
            Activity activity = activityRef.get();
            if (activity != null && exception instanceof ResolvableApiException) {
                ((ResolvableApiException) exception).startResolutionForResult(activity, 0x22);
            }
        } catch (IntentSender.SendIntentException ignored) {

        }
    }

    /**
     * Completes the emitter whatever the result, so the location request goes ahead even when
     * settings are off or the user has not resolved them yet.
     */
    private void onSettingsResult(CompletableEmitter emitter, Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    resolveApiException(exception);
                    break;
            }
        }
        emitter.onComplete();
    }

    /**
     * The stream fails with a TimeoutException if no item or completion arrives within five
     * seconds.
     */
    private Observable<Location> requestLocationWithTimeout() {
        return Observable.<Location>create(e -> requestLocationUpdates(e))
                .timeout(5, TimeUnit.SECONDS);
    }

    private void requestLocationUpdates(final ObservableEmitter emitter) throws Exception {
        // Location updates are delivered on this looper. A thread without one gets a looper
        // prepared for it.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }

        LocationCallback locationCallback = new LocationCallback() {

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                if (emitter.isDisposed()) {
                    return;
                }
                // Completes with no value when the provider reports that location is unavailable.
                if (!locationAvailability.isLocationAvailable()) {
                    emitter.onComplete();
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (emitter.isDisposed()) {
                    return;
                }

                // Only the first result is used: its last location is emitted if present, then the
                // stream completes.
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    emitter.onNext(location);
                }
                emitter.onComplete();
            }
        };

        Task task = locationClient.requestLocationUpdates(createLocationRequest(), locationCallback, looper);
        task.addOnFailureListener(e -> emitter.onError(e));
        // Disposing or ending the stream removes the callback, so updates stop.
        emitter.setCancellable(() -> locationClient.removeLocationUpdates(locationCallback));
    }

    private void checkPermission(ObservableEmitter<Boolean> emitter) throws Exception {
        emitter.onNext(permissionHelper.hasPermission());
        emitter.onComplete();
    }

    /**
     * Throwing inside flatMap turns a denied permission into an error on the returned stream.
     */
    private ObservableSource onPermissionResult(Boolean granted) throws Exception {
        if (!granted) {
            throw new IllegalStateException("Location permission denied");
        }
        return getLocationAfterSettings();
    }


    /**
     * Permission is checked again after settings, and a false result is filtered out, leaving an
     * empty stream instead of an update request.
     */
    private Observable<Location> getLocationAfterSettings() {
        return checkLocationSettings()
                .andThen(Observable.<Boolean>create(emitter -> checkPermission(emitter)))
                .filter(b -> b)
                .flatMap(b -> requestLocation(b));
    }

    private ObservableSource requestLocation(Boolean b) throws Exception {
        return requestLocationWithTimeout();
    }

    public Observable<Location> getLocation(Activity activity, String source) {
        activityRef = new WeakReference<>(activity);

        if (this.permissionHelper.hasPermission()) {
            return getLocationAfterSettings();
        }

        return permissionHelper.requestPermission(activity, source)
                .flatMap(result -> onPermissionResult(result));
    }
}
