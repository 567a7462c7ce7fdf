package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.Loader;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

/**
 * Opens the event the user picked in the multi-event guide: after the login the event asks for,
 * the app restarts on the event's deep link (scheme://event/code/schedule: the event router matches
 * a code followed by a route), which selects the event, loads its database and opens its schedule.
 */
public class MultiEventSelectedListener {

    private final FragmentActivity activity;

    public MultiEventSelectedListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Open the event.
     */
    public void selectEvent(final EventDTO event) {
        requireLogin(event, activity, false, () -> openEvent(event));
    }

    private void openEvent(EventDTO event) {
        Intent intent = new Intent(activity, Loader.class);
        intent.setData(Uri.parse(Nav.getAppScheme() + "://event/" + event.getId() + "/schedule"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Run onLoggedIn once the user may open the event: at once when the event needs no login or the
     * user holds its token, else after a successful login (nothing when the login is cancelled).
     *
     * @param fromDeepLink whether the event is opened from a deep link
     */
    public static void requireLogin(EventDTO event, Activity activity, boolean fromDeepLink, Runnable onLoggedIn) {
        if (!event.isLoginRequired() || Sync.hasToken(event.getId())) {
            onLoggedIn.run();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        AttendeeApi.getInstance().startLoginFlow((FragmentActivity) activity, success -> {
            if (success != null && success) {
                activity.runOnUiThread(onLoggedIn);
            }
        });
    }
}
