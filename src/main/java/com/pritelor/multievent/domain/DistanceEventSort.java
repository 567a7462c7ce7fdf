/*
 * An EventSort carrying coordinates for distance sorting; its constructor sets kind 0.
 */
package com.pritelor.multievent.domain;

@Deprecated
public class DistanceEventSort extends EventSort {
    double latitude;
    double longitude;

    protected DistanceEventSort() {
        super(0);
    }
}
