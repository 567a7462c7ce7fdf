package com.pritelor.core.interfaces;

import android.app.Activity;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;

@Deprecated
public interface IShareScheduleSource {

    void refreshShareStatus(OnFinishListenerWithErrorMsg listener);

    boolean isEnabled();

    void showShareDialog(Activity activity);

    boolean isSharing();

    String getShareUrl();

    void enableShareSchedule(OnFinishListenerWithErrorMsg listener);

    void shareSchedule(Activity activity, OnFinishListener onFinishListener);

    void disableShareSchedule(OnFinishListenerWithErrorMsg listener);

    /**
     * Share schedule with a friend
     */
    void shareScheduleWith(Activity locationActivity, Friend friend);

    String getShareMessage();

    /**
     * Registers a listener told when the shared schedules change.
     */
    void addListener(OnScheduleChangedListener listener);

    /**
     * Told when the shared schedules change: whether this is the first load, and the program
     * (schedule) that changed.
     */
    interface OnScheduleChangedListener {
        void onScheduleChanged(Boolean isInitialLoad, String program);
    }

    /**
     * The suffix of this source's resource names (ShareMyScheduleResourceUtil looks up
     * identifier + "_" + suffix).
     */
    default String getSuffix() {
        return "friends";
    }

    /**
     * Event object for a change in sharing status. The status argument is not stored, so a
     * receiver learns only that a change happened.
     */
    class OnShareMyScheduleStatusChanged {

        public OnShareMyScheduleStatusChanged(boolean status) {

        }
    }
}
