package com.selbero.azimov;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, which Robolectric's host lacks (its check answers
 * SERVICE_MISSING): the device has them, current, as the app's devices do, so GoogleApiAvailability
 * (and ProviderInstaller, which asks the same) answers SUCCESS. Their parts the app uses stand in
 * stubs/java (maps, the barcode detector, analytics, messaging).
 */
@Implements(GoogleApiAvailabilityLight.class)
public class HostPlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
