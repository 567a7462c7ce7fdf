/*
 * Converts between raw coordinates and Android and Maps location types, returning null when a
 * coordinate is absent.
 */
package com.selbero.azimov.util;

import android.location.Location;

import com.pritelor.config.INFO;
import com.google.android.gms.maps.model.LatLng;

public final class LocationUtil {

    public static Location toLocation(Double lat, Double lng) {
        if (lat != null && lng != null) {
            // The provider name is empty; only latitude and longitude are set.
            Location location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lng);
            return location;
        }
        return null;
    }

    public static LatLng getLatLng() {
        double savedLat = INFO.getLatitude();
        double savedLng = INFO.getLongitude();
        // A value of -1 in either saved coordinate means no stored position. A real coordinate of
        // exactly -1 therefore also yields null.
        if (savedLat != -1 && savedLng != -1) {
            return new LatLng(savedLat, savedLng);
        }
        return null;
    }

}
