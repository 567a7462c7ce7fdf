package com.pritelor.player.service;

import android.app.Service;

import com.pritelor.core.AppComponent;

/**
 * Keeps track of the audio service that is running, if any, and tells listeners when one starts
 * or stops.
 */
public interface AudioServiceManager extends AppComponent {

    /**
     * Hears audio services start and stop.
     */
    interface EventListener {

        void onServiceStarted(Class<? extends Service> service);

        void onServiceStopped(Class<? extends Service> service);
    }

    /**
     * @return the class of the audio service that is running, or null when none is.
     */
    Class<? extends Service> getCurrentService();

    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    /**
     * Called by an audio service once it runs.
     */
    void notifyServiceStarted(Class<? extends Service> service);

    /**
     * Called by an audio service when it stops.
     */
    void notifyServiceStopped(Class<? extends Service> service);
}
