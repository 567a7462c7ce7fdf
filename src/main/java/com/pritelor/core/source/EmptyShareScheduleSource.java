/*
 * Implements the schedule-sharing contract with sharing switched off. Status queries report it as
 * disabled, with no URL and an empty message, and the dialog and per-friend calls do nothing.
 * Callbacks are answered at once on the calling thread. The one exception is enableShareSchedule,
 * which sends a profile update to the attendee service and reports that result asynchronously.
 */
package com.pritelor.core.source;

import android.app.Activity;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.util.HashMap;

/**
 * A share schedule source that offers no sharing.
 */
@Deprecated
public class EmptyShareScheduleSource implements IShareScheduleSource {

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Nothing is ever shared here, so the schedules never change and the listener is not kept.
     */
    @Override
    public void addListener(OnScheduleChangedListener listener) {
    }

    @Override
    public void refreshShareStatus(OnFinishListenerWithErrorMsg callback) {
        // Answers at once with false and no error message, so callers treat the refresh as not
        // having happened.
        callback.onFinish(false, null);
    }

    @Override
    public void enableShareSchedule(final OnFinishListenerWithErrorMsg callback) {
        // Sends share_my_schedule as "0" in a profile update. The local Sync flag is set to false
        // only when the server result is a non-null true, and the callback gets the raw result
        // either way.
        HashMap<String, String> values = new HashMap<>(3);
        values.put("share_my_schedule", "0");

        AttendeeApi.getInstance().updateProfile(values, null, result -> {
            if (result != null && result) {
                // Update Sync preferences with current status
                Sync.setShareScheduleEnabled(false);
            }
            callback.onFinish(result, null);
        });
    }

    @Override
    public void shareSchedule(Activity activity, OnFinishListener callback) {
        // Reports success at once even though nothing is shared, so callers continue as if sharing
        // finished.
        callback.onFinish(true);
    }

    @Override
    public void disableShareSchedule(OnFinishListenerWithErrorMsg callback) {
        callback.onFinish(false, null);
    }

    @Override
    public String getShareUrl() {
        return "";
    }

    @Override
    public boolean isSharing() {
        return false;
    }

    @Override
    public void shareScheduleWith(Activity activity, Friend friend) {
        // no-op
    }

    @Override
    public String getShareMessage() {
        return "";
    }

    @Override
    public void showShareDialog(Activity activity) {
        //no-op
    }
}
