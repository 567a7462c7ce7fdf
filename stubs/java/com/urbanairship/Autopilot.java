/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's start-up hook: automaticTakeOff creates the Autopilot named by the manifest meta-data
 * "com.urbanairship.autopilot", builds its options, takes off and calls onAirshipReady.
 */
public class Autopilot {

    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public static void automaticTakeOff(Application application) {
        if (UAirship.isFlying() || UAirship.isTakingOff()) {
            return;
        }
        String className = null;
        try {
            ApplicationInfo info = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(AUTOPILOT_MANIFEST_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (className == null) {
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            android.util.Log.e("Autopilot", "Unable to create autopilot " + className, e);
            return;
        }
        AirshipConfigOptions options = autopilot.createAirshipConfigOptions(application);
        if (options == null) {
            return;
        }
        UAirship.takeOff(application, options);
        UAirship.shared(autopilot::onAirshipReady);
    }

    public void onAirshipReady(UAirship airship) {
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }
}
