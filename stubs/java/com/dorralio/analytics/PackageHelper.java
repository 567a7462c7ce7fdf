/*
 * Stand-in for the ZensaRix safety SDK's package helper (com.dorralio.analytics), which no registry
 * serves: only the members the project calls.
 */
package com.dorralio.analytics;

import com.selbero.azimov.Controller;

public final class PackageHelper {

    private static final String PRODUCTION_PACKAGE = "com.dorralio.livesafe";

    private PackageHelper() {
    }

    /**
     * The app's package name.
     */
    public static String getPackageName() {
        return Controller.getAppContext().getPackageName();
    }

    /**
     * Whether this is the SDK maker's production app; analytics hits are sent only from it.
     */
    public static boolean isProductionApp() {
        return PRODUCTION_PACKAGE.equals(getPackageName());
    }
}
