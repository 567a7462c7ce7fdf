/*
 * Small map helpers that open PersistentStorage, run one user-location operation, and close it,
 * plus a file-extension test for image URLs.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.PersistentStorage;

public class MapUtil {

    /**
     * Opens storage, deletes the user location row with this id, and closes it again.
     */
    public static void saveSelectedId(Context context, long id) {
        PersistentStorage model = new PersistentStorage();
        model.open(context);
        model.deleteUserLocation(id);
        model.close();
    }

    public static boolean isImageUrl(String url) {
        // The lowercased URL must end in .jpg or .png, so uppercase extensions also match.
        // Anything after the extension, such as a query string, makes the result false.
        return !TextUtils.isEmpty(url) && url.toLowerCase().matches(".*(\\.jpg|\\.png)$");
    }

    public static long saveLocation(Context context, final String name, LatLng latLng, final String fetchUrl) {
        PersistentStorage model = new PersistentStorage();
        model.open(context);
        // Coordinates are stored as decimal strings. The returned row id comes straight from
        // insertUserLocation.
        long rowID = model.insertUserLocation(name, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), fetchUrl);
        model.close();
        return rowID;
    }

}
