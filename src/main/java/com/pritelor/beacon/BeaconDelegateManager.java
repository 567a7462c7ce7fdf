package com.pritelor.beacon;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiContext;

/**
 * Interface for a beacon manager
 */
public interface BeaconDelegateManager {

    void start();

    void stop();

    /**
     * isAvailable and isEnabled are queried separately. requestEnable is the route for prompting
     * the user, and its callback may be null.
     */
    boolean isAvailable();

    boolean isEnabled();

    /**
     * Recommend enabling this service by permissions
     * or opening settings
     *
     * @param activity the current activity
     * @param toast    whether to show a toast or not
     * @param callback the callback (if any)
     */
    void requestEnable(@Nullable @UiContext ComponentActivity activity,
                       boolean toast,
                       @Nullable EnabledListener callback);

    boolean isListening();

    /**
     * Check if any beacon service (delegate) is set up
     *
     * @return <code>true</code> if at least one is.
     */
    boolean hasServices();

    /**
     * A listener that fires updates
     *
     */
    interface EnabledListener {

        /**
         * Called when this beacon service may or may not be enabled
         *
         * @param isEnabled <code>true</code> if it is
         */
        void onEnabledChanged(boolean isEnabled);

    }
}
