/*
 * Records which audio service class last reported starting and passes start and stop events to
 * registered listeners. The current class is written at once on the calling thread, while each
 * event is posted to the main thread and reaches the listeners registered when it runs.
 */
package com.pritelor.player.service;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's audio service manager. Listeners are called on the main thread.
 */
public class GenericAudioServiceManager implements AudioServiceManager {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so callbacks iterate a snapshot and listeners may add or remove themselves
     * during a callback.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Class<? extends Service> currentService;

    public GenericAudioServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Class<? extends Service> getCurrentService() {
        return currentService;
    }

    @Override
    public void addEventListener(EventListener listener) {
        // Adding a listener already present does nothing, so each is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyServiceStarted(Class<? extends Service> service) {
        currentService = service;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onServiceStarted(service);
            }
        });
    }

    @Override
    public void notifyServiceStopped(Class<? extends Service> service) {
        // Cleared only when the stopping class is the current one: if B started before A reported
        // stopping, B stays current, yet listeners still hear A stop.
        if (currentService == service) {
            currentService = null;
        }
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onServiceStopped(service);
            }
        });
    }
}
