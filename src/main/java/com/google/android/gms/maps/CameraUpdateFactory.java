/*
 * Builds CameraUpdate values by passing a camera position, a point, bounds with width, height and
 * padding, or a point with a zoom to one static delegate and wrapping what it returns. The
 * delegate must be installed through e() before any builder runs; until then f() throws with the
 * "not initialized" message. A RemoteException from the delegate is rethrown as the unchecked
 * RuntimeRemoteException.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class CameraUpdateFactory {

    /**
     * Shared by every builder; it is null until e() runs, and each later e() call replaces it.
     */
    private static ICameraUpdateFactoryDelegate a;

    public static CameraUpdate a(CameraPosition cameraPosition) {
        try {
            return new CameraUpdate(f().m1(cameraPosition));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static CameraUpdate b(LatLng latlng) {
        try {
            return new CameraUpdate(f().e0(latlng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static CameraUpdate c(LatLngBounds bounds, int width, int height, int padding) {
        try {
            return new CameraUpdate(f().e1(bounds, width, height, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static CameraUpdate d(LatLng latlng, float zoom) {
        try {
            return new CameraUpdate(f().U1(latlng, zoom));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Rejects null so that a later f() check cannot fail because of this call.
     */
    public static void e(ICameraUpdateFactoryDelegate delegate) {
        Preconditions.checkNotNull(delegate);
        a = delegate;
    }

    private static ICameraUpdateFactoryDelegate f() {
        // Copied into a local so the null check and the returned delegate come from the same read
        // of the field.
        ICameraUpdateFactoryDelegate factoryDelegate = a;
        Preconditions.checkNotNull(factoryDelegate, "CameraUpdateFactory is not initialized");
        return factoryDelegate;
    }
}
