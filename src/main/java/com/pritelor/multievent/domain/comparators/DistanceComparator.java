/*
 * Compares events by the distance in metres that Location.distanceBetween gives from the point
 * fixed at construction; it recomputes both distances on every comparison.
 */
package com.pritelor.multievent.domain.comparators;

import android.location.Location;

import com.pritelor.multievent.data.EventDTO;

import java.util.Comparator;

/**
 * Orders events by their distance from a point, nearest first; events without coordinates come
 * last.
 */
public class DistanceComparator implements Comparator<EventDTO> {
    private final double latitude;
    private final double longitude;

    public DistanceComparator(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private float distanceTo(EventDTO event) {
        if (event.getLatitude() == null || event.getLongitude() == null) {
            // Float.MAX_VALUE sorts an event missing either coordinate after every real distance,
            // and two such events compare equal.
            return Float.MAX_VALUE;
        }
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, event.getLatitude(), event.getLongitude(), results);
        return results[0];
    }

    @Override
    public int compare(EventDTO first, EventDTO second) {
        return Float.compare(distanceTo(first), distanceTo(second));
    }
}
