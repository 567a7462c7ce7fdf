package com.pritelor.core.util;

import android.location.Location;

import com.selbero.azimov.util.Log;

/**
 * A collection of utility methods to convert Latitude and Longitude into Location.
 *
 */
public final class LocationUtil {

    /**
     * Convert string representation of latitude and longitude to a location object. Supports null value inputs for latitude
     * and longitude. If one is null, will return null.
     *
     * @param lat the latitude as a string
     * @param lng the longitude as a string
     *
     * @return a Location object
     */
    public static Location fromLatLng(String lat, String lng) {
        return fromLatLngAccuracy(lat, lng, null);
    }

    /**
     * Convert string representation of latitude, longitude, and accuracy to a location object. Supports null value inputs for
     * latitude and longitude values. If a lat or lng value is null, returns null. Accuracy can be null and will be ignored if
     * null.
     *
     * @param lat the latitude as a string
     * @param lng the longitude as a string
     * @param accuracy the accuracy as a string
     *
     * @return a Location object
     */
    public static Location fromLatLngAccuracy(String lat, String lng, String accuracy) {
        if (lat != null && lng != null) {
            try {
                // The provider name is left empty. Only the coordinates and, when given, the
                // accuracy are set.
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(lat));
                location.setLongitude(Double.parseDouble(lng));

                if (accuracy != null) {
                    // A malformed accuracy also throws here, so the whole location is dropped, not
                    // just the accuracy.
                    location.setAccuracy(Float.parseFloat(accuracy));
                }

                return location;
            } catch (NumberFormatException e) {
                // A value that does not parse, such as "abc", is only logged. The method then
                // returns null, the same result as for missing input.
                Log.debugWithThrowable("eb.LocationUtil", "fromStrings", e);
            }
        }
    
        return null;
    }
}
