/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final Object LOCK = new Object();
    private static UAirship sharedAirship;
    private static volatile boolean isFlying = false;
    private static volatile boolean isTakingOff = false;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final Context context;
    private final AirshipConfigOptions configOptions;
    private final PushManager pushManager = new PushManager();
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private final Analytics analytics = new Analytics();
    private boolean dataCollectionEnabled = true;

    private UAirship(Context context, AirshipConfigOptions configOptions) {
        this.context = context;
        this.configOptions = configOptions;
    }

    /**
     * Starts the airship: afterwards isFlying() is true and every queued ready callback runs.
     */
    public static void takeOff(Application application, AirshipConfigOptions options) {
        List<OnReadyCallback> callbacks;
        UAirship airship;
        synchronized (LOCK) {
            if (isFlying || isTakingOff) {
                return;
            }
            isTakingOff = true;
            // Take-off finishes synchronously inside this lock, so isFlying is already true when
            // takeOff returns, while the SDK completes take-off asynchronously.
            airship = new UAirship(application.getApplicationContext(), options);
            sharedAirship = airship;
            isFlying = true;
            isTakingOff = false;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        // Callbacks queued before take-off run right here on the caller's thread, not posted to
        // the main looper as shared(callback) does once flying.
        for (OnReadyCallback callback : callbacks) {
            callback.onAirshipReady(airship);
        }
    }

    public static boolean isFlying() {
        return isFlying;
    }

    public static boolean isTakingOff() {
        return isTakingOff;
    }

    /**
     * The flying instance; throws when take-off has not happened.
     */
    public static UAirship shared() {
        synchronized (LOCK) {
            if (sharedAirship == null) {
                throw new IllegalStateException("Take off must be called before shared()");
            }
            return sharedAirship;
        }
    }

    /**
     * Runs the callback on the main looper (posted, so never inside the caller) when flying, else
     * once take-off happens.
     */
    public static void shared(OnReadyCallback callback) {
        // This returns nothing, so a queued callback cannot be cancelled, unlike the SDK's
        // version, which returns a Cancelable.
        UAirship airship;
        synchronized (LOCK) {
            if (!isFlying) {
                pendingCallbacks.add(callback);
                return;
            }
            airship = sharedAirship;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onAirshipReady(airship));
    }

    public Context getApplicationContext() {
        return context;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return configOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setDataCollectionEnabled(boolean enabled) {
        this.dataCollectionEnabled = enabled;
    }

    public boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }
}
