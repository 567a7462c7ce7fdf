package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.selbero.azimov.pojo.Nav;

public class NavUtil {

    /**
     * extract the navigation object from a bundle
     *
     * @return The navigation object. Null if the bundle is null or has no navigation uri
     */
    @Nullable
    public static Nav getNav(@Nullable Bundle bundle) {
        if (bundle != null) {
            // The "navigation" key must match the one used by putNav.
            Uri navUri = bundle.getParcelable("navigation");
            if (navUri != null) {
                return new Nav(navUri);
            }
        }
        return null;
    }

    /**
     * Save the nav object in the bundle
     *
     * @param nav    The navigation object to save
     * @param bundle The bundle to save it in
     */
    public static void putNav(Nav nav, Bundle bundle) {
        // Stored as an Android Uri under "navigation" so getNav can rebuild the Nav from it.
        bundle.putParcelable("navigation", nav.toAndroidUri());

    }

}
