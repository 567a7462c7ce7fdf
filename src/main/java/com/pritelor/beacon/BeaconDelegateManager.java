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
    void requestEnable(@NonNull @UiContext ComponentActivity activity,
                       boolean toast,
                       @Nullable EnabledListener callback);

    boolean isListening();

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
