package com.selbero.azimov.pojo;

/**
 * An event's serial with its access restriction (the roles / permissions it needs) and the access
 * effect applied when the user lacks them.
 */
public class EventWithRestriction {
    private final long serial;
    private final String accessRestriction;
    private final String accessEffect;

    public EventWithRestriction(long serial, String accessRestriction, String accessEffect) {
        this.serial = serial;
        this.accessRestriction = accessRestriction;
        this.accessEffect = accessEffect;
    }

    public long getSerial() {
        return serial;
    }

    public String getAccessRestriction() {
        return accessRestriction;
    }

    public String getAccessEffect() {
        return accessEffect;
    }
}
