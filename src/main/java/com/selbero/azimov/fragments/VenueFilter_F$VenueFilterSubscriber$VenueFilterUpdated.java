package com.selbero.azimov.fragments;

/**
 * Event posted when the venue filters have changed
 */
public class VenueFilter_F$VenueFilterSubscriber$VenueFilterUpdated {

}
