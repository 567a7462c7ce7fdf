/*
 * Keeps the attendee's schedule sharing in step with the backend. refreshShareStatus and
 * shareScheduleWith both post through send. On success, send records the sharing flag, caches the
 * share link and writes each friend and their sessions to the store, then notifies the listeners.
 * Enabling or disabling sharing first updates the profile, then refreshes so that the link
 * arrives. shareSchedule only reads the cached link, so it fails until a send has succeeded. The
 * listeners, the link and the loaded flag are static and shared by every instance.
 */
package com.pritelor.core.source;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.INFO;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Share my schedule with friends, through the backend's friend share endpoint (v1/friend/share/, on
 * with CONFIG_enable_share_my_schedule): the friends who share their schedule with the attendee and
 * the sessions they share go to {@link ShareMyScheduleStore}; the attendee's own sharing is the
 * profile's share_my_schedule field.
 */
@Deprecated
public class FriendShareScheduleSource implements IShareScheduleSource {

    /**
     * Static, so listeners added through any instance hear every successful response; the
     * copy-on-write list lets send iterate while listeners are added.
     */
    private static final List<OnScheduleChangedListener> listeners = new CopyOnWriteArrayList<>();

    // the link to the attendee's shared schedule, as the backend last gave it
    private static volatile String shareUrl = "";

    /**
     * Stays false until the first successful response, so send can tell listeners whether this is
     * the initial load.
     */
    private static boolean loaded;

    @Override
    public boolean isEnabled() {
        return EbApiEndpoint.friend_share.isEnabled();
    }

    @Override
    public void addListener(OnScheduleChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void refreshShareStatus(OnFinishListenerWithErrorMsg callback) {
        // An empty parameter map asks only for the current status, friends and link.
        send(new HashMap<>(), callback);
    }

    /**
     * Posts to the friend share endpoint and keeps what it answers: the attendee's sharing, the
     * share link, the friends and their shared sessions.
     */
    private void send(Map<String, Object> params, OnFinishListenerWithErrorMsg callback) {
        // When the endpoint is off or nobody is logged in, nothing is sent and the callback gets
        // failure with no message.
        if (!isEnabled() || !AttendeeApi.getInstance().isLoggedIn()) {
            callback.onFinish(false, null);
            return;
        }
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.friend_share);
        request.withParams(params);
        request.onJsonObject((success, ignore, data) -> {
            if (!success || data == null) {
                // A failed response passes its "msg" field on as the error, or null when it has
                // none.
                callback.onFinish(false, data == null ? null : data.optString("msg", null));
                return;
            }
            // A missing "sharing" field counts as not sharing.
            Sync.setShareScheduleEnabled(data.optBoolean("sharing", false));
            // A missing "url" stores an empty link, which makes shareSchedule report failure.
            shareUrl = data.optString("url", "");
            ShareMyScheduleStore store = ShareMyScheduleStore.getInstance();
            JSONArray friends = data.optJSONArray("friends");
            // A missing "friends" array skips the loop; this loop only saves friends and sets
            // their sessions.
            for (int i = 0; friends != null && i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                String serial = friend.optString("serial");
                store.saveFriend(new Friend(serial, friend.optString("name"), friend.optString("thumb_url"),
                        friend.optString("pic_url")));
                JSONArray events = friend.optJSONArray("events");
                // A friend without "events" gets an empty array; for example, events [12, 34] give
                // serials {12, 34}.
                long[] serials = new long[events == null ? 0 : events.length()];
                for (int j = 0; j < serials.length; j++) {
                    serials[j] = events.optLong(j);
                }
                store.setEvents(serial, serials);
            }
            // Read before setting the flag, so initial is true only for the first success since
            // the process started.
            boolean initial = !loaded;
            loaded = true;
            for (OnScheduleChangedListener listener : listeners) {
                listener.onScheduleChanged(initial, null);
            }
            callback.onFinish(true, null);
        });
        request.schedule();
    }

    @Override
    public void enableShareSchedule(final OnFinishListenerWithErrorMsg callback) {
        setSharing("1", true, callback);
    }

    @Override
    public void disableShareSchedule(OnFinishListenerWithErrorMsg callback) {
        setSharing("0", false, callback);
    }

    private void setSharing(String value, boolean sharing, OnFinishListenerWithErrorMsg callback) {
        HashMap<String, String> values = new HashMap<>(3);
        values.put("share_my_schedule", value);

        AttendeeApi.getInstance().updateProfile(values, null, result -> {
            // A null or false result is handed to the callback unchanged as the failure.
            if (result != null && result) {
                Sync.setShareScheduleEnabled(sharing);
                // the share link comes with the status
                refreshShareStatus((success, error) -> callback.onFinish(true, null));
                return;
            }
            callback.onFinish(result, null);
        });
    }

    @Override
    public void shareSchedule(Activity activity, OnFinishListener callback) {
        // The link cached by the last successful send; empty before one.
        String url = getShareUrl();
        if (TextUtils.isEmpty(url)) {
            callback.onFinish(false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, Settings.resolvePlaceholders(INFO.getShareSubject()));
        // The shared text is the localized prefix, a space, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_schedule_text) + " " + url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_schedule_button)));
        // Reports success once the chooser has started, not whether anything was actually shared.
        callback.onFinish(true);
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public boolean isSharing() {
        return Sync.isShareScheduleEnabled();
    }

    @Override
    public void shareScheduleWith(Activity activity, Friend friend) {
        Map<String, Object> params = new HashMap<>();
        // The friend's serial goes to the endpoint as friend_id; the answer updates the same state
        // as a refresh.
        params.put("friend_id", friend.serial);
        // The toast is shown on the main thread: a server message is preferred over the generic
        // failure text.
        send(params, (success, error) -> Util.runOnMainThread(() -> {
            if (success != null && success) {
                AlertUtil.createToast().setMessageResource(R.string.share_schedule_success).show();
            } else if (!TextUtils.isEmpty(error)) {
                AlertUtil.createToast().setMessage(error).show();
            } else {
                AlertUtil.createToast().setMessageResource(R.string.share_schedule_failed).show();
            }
        }));
    }

    @Override
    public String getShareMessage() {
        return ShareMyScheduleResourceUtil.getLocalizedString("share_my_sched_no_friends");
    }

    @Override
    public void showShareDialog(Activity activity) {
        // Only a failure shows a toast; success is left to the chooser.
        shareSchedule(activity, success -> {
            if (!success) {
                AlertUtil.createToast().setMessageResource(R.string.share_schedule_failed).show();
            }
        });
    }
}
