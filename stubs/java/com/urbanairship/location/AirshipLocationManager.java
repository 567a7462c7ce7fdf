/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.location;

public class AirshipLocationManager {
    private static final AirshipLocationManager INSTANCE = new AirshipLocationManager();
    private volatile LocationRequestOptions requestOptions = new LocationRequestOptions.Builder().build();
    private volatile boolean updatesEnabled;

    public static AirshipLocationManager shared() {
        return INSTANCE;
    }

    public void setLocationRequestOptions(LocationRequestOptions options) {
        this.requestOptions = options;
    }

    public LocationRequestOptions getLocationRequestOptions() {
        return requestOptions;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        this.updatesEnabled = enabled;
    }

    public boolean isLocationUpdatesEnabled() {
        return updatesEnabled;
    }
}
