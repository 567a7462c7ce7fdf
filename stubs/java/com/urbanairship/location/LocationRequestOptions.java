/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {
    public static final int PRIORITY_HIGH_ACCURACY = 1;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 2;
    public static final int PRIORITY_LOW_POWER = 3;
    public static final int PRIORITY_NO_POWER = 4;

    private final int priority;
    private final float minDistance;
    private final long minTimeMillis;

    private LocationRequestOptions(int priority, float minDistance, long minTimeMillis) {
        this.priority = priority;
        this.minDistance = minDistance;
        this.minTimeMillis = minTimeMillis;
    }

    public int getPriority() { return priority; }
    public float getMinDistance() { return minDistance; }
    public long getMinTime() { return minTimeMillis; }

    public static class Builder {
        /**
         * This builder starts minimum distance and time at zero and accepts any value, while the
         * Urban Airship builder has non-zero defaults and rejects invalid values.
         */
        private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
        private float minDistance;
        private long minTimeMillis;

        public Builder setPriority(int priority) { this.priority = priority; return this; }
        public Builder setMinDistance(float meters) { this.minDistance = meters; return this; }
        public Builder setMinTime(long time, TimeUnit unit) { this.minTimeMillis = unit.toMillis(time); return this; }

        public LocationRequestOptions build() {
            return new LocationRequestOptions(priority, minDistance, minTimeMillis);
        }
    }
}
