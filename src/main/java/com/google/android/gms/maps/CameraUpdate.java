/*
 * Holds a non-null IObjectWrapper, built only inside this package, and returns it unchanged from
 * a() so map camera calls can forward it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate {

    private final IObjectWrapper a;

    CameraUpdate(IObjectWrapper objectWrapper) {
        Preconditions.checkNotNull(objectWrapper);
        this.a = objectWrapper;
    }

    public final IObjectWrapper a() {
        return a;
    }
}
