package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FootFallTracking;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TicketApi;

import java.lang.ref.WeakReference;

/**
 * A controller that triggers syncs as the activity lifecycle changes
 */
public class SyncControllerImpl implements SyncController {
    /**
     * The weak reference keeps this controller from holding the activity after it is destroyed.
     */
    private WeakReference<Activity> activityRef;

    public SyncControllerImpl(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResume() {
        Activity activity = activityRef.get();
        // With the activity gone, every resume sync is skipped, including the footfall upload and
        // the ticket refresh.
        if (activity == null) {
            return;
        }
        // Sync attendee data if due
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().syncIfDue(activity);
        }

        // Upload footfall log
        if (FootFallTracking.isTrackingEnabled()) {
            FootFallTracking.upload();
        }

        // Refresh remote tickets when app resumes
        TicketApi.getInstance().refresh();
    }

    @Override
    public void onStart() {
        // Register on the event bus
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        // Sync attendee data if due
        if (AttendeeApi.getInstance().isLoggedIn()) {
            // The activity is checked only for attendees who are logged in; when nobody is logged
            // in, there is nothing to sync.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AttendeeApi.getInstance().syncIfDue(activity);
        }
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BusProvider.register(this); // Register on the event bus
    }
}
