/*
 * Wraps a map delegate, turning each public call into a single delegate call and rethrowing any
 * RemoteException as the unchecked RuntimeRemoteException. Results from the delegate are wrapped
 * in Marker, TileOverlay and Projection objects. Listeners and the info window adapter are wrapped
 * together with this map before they are registered, and null is passed to the delegate as null.
 * Camera changes take a CameraUpdate and forward only the wrapper it holds. UiSettings is built on
 * its first request and cached.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public final class GoogleMap {

    /**
     * Never null, because the constructor checks it, so no method below tests it again.
     */
    private final IGoogleMapDelegate a;
    /**
     * Filled only by i() and never reset, so every later call returns the same instance.
     */
    private UiSettings b;

    public GoogleMap(IGoogleMapDelegate delegate) {
        Preconditions.checkNotNull(delegate);
        this.a = delegate;
    }

    public final Marker a(MarkerOptions options) {
        try {
            zzt marker = a.i2(options);
            // A null result from the delegate is returned as null instead of being wrapped; b()
            // handles an overlay the same way.
            return marker != null ? new Marker(marker) : null;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final TileOverlay b(TileOverlayOptions options) {
        zzac overlay;
        try {
            overlay = a.d2(options);
            return overlay != null ? new TileOverlay(overlay) : null;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void c(CameraUpdate update) {
        try {
            // A null update throws NullPointerException here before the delegate is reached; j()
            // behaves the same but calls a different delegate method.
            a.H1(update.a());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void d() {
        try {
            a.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final CameraPosition e() {
        try {
            return a.l0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float f() {
        try {
            return a.Q1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float g() {
        try {
            return a.L();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final Projection h() {
        try {
            // Unlike UiSettings, a new Projection is built on every call from the delegate's
            // current result.
            return new Projection(a.C1());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final UiSettings i() {
        try {
            // If the delegate call throws, b stays null and the next call tries again; after one
            // success the delegate is not asked again.
            if (b == null) {
                b = new UiSettings(a.i1());
            }
            return b;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void j(CameraUpdate update) {
        try {
            a.k0(update.a());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void k(InfoWindowAdapter adapter) {
        try {
            // Null is passed through instead of wrapped, so this map is not handed to the delegate
            // with an empty adapter.
            if (adapter == null) {
                a.S1(null);
            } else {
                a.S1(new zzg(this, adapter));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * No range check is made here; type goes to the delegate as given.
     */
    public final void l(int type) {
        try {
            a.R0(type);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void m(boolean enabled) {
        try {
            a.R1(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void n(OnCameraIdleListener listener) {
        try {
            // Each listener setter below uses this same pattern: null goes to the delegate
            // unchanged, and anything else is wrapped with this map in a setter-specific class.
            if (listener == null) {
                a.Y0(null);
            } else {
                a.Y0(new zzx(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void o(OnInfoWindowClickListener listener) {
        try {
            if (listener == null) {
                a.A0(null);
            } else {
                a.A0(new zzd(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void p(OnMapClickListener listener) {
        try {
            if (listener == null) {
                a.Q(null);
            } else {
                a.Q(new zzy(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void q(OnMarkerDragListener listener) {
        try {
            if (listener == null) {
                a.m2(null);
            } else {
                a.m2(new zzc(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoContents(Marker e);
        View getInfoWindow(Marker e);
    }

    public interface OnCameraIdleListener {
        void F();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker e);
    }

    public interface OnMapClickListener {
        void y(LatLng e);
    }

    /**
     * Each of the three callbacks receives a single Marker argument.
     */
    public interface OnMarkerDragListener {
        void B(Marker e);
        void Z(Marker e);
        void v(Marker e);
    }
}
