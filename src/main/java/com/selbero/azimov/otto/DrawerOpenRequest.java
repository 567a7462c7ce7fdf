package com.selbero.azimov.otto;

/**
 * Posted on the bus to open, close or toggle the drawer on a side (a Gravity), and to lock or
 * unlock it afterwards.
 */
public class DrawerOpenRequest {

    public enum RequestType {
        open,
        close,
        toggle
    }

    public final int gravity;

    public final RequestType requestType;

    /** whether the drawer is unlocked after the request (else locked closed) */
    public final boolean unlock;

    public DrawerOpenRequest(int gravity, RequestType requestType) {
        this(gravity, requestType, true);
    }

    public DrawerOpenRequest(int gravity, RequestType requestType, boolean unlock) {
        this.gravity = gravity;
        this.requestType = requestType;
        this.unlock = unlock;
    }
}
