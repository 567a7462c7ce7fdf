/*
 * Connects an activity's audio controls to whichever audio service the AudioServiceManager reports
 * as current. onStart binds to that service. On connection the controller registers with the
 * binder and either builds an AzimovMediaControlView in the activity's frame layout or refreshes
 * the existing one, after which the view drives playback through the MediaPlayerControl methods.
 * Service start and stop events rebind, player state changes update the buffering and prepared
 * flags, and errors remove the view and show a snackbar. onResume adds the manager listener,
 * onStop removes it and unbinds, and onDestroy drops the held references.
 */
package com.pritelor.player.controller;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.player.service.AudioService;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.view.AzimovMediaControlView;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;

import java.lang.ref.WeakReference;

/**
 * Generic concrete implementation of the {@link com.pritelor.player.controller.AzimovMediaController}.
 *
 * This implementation uses headless AudioService to manage the media player.
 *
 */
public class GenericAzimovMediaController implements AzimovMediaController,
        AudioServiceManager.EventListener,
        AudioService.AudioEventListener, AzimovMediaControlView.MediaPlayerControl {

    private static final String TAG = "GenericAzimovMediaController";

    private ViewGroup container;
    private Activity activity;
    /**
     * This is true only while the last bindService call returned true, and unbindAudioService
     * unbinds only in that case.
     */
    private boolean bound = false;
    private AudioServiceManager serviceManager;
    private AudioService.AudioServiceBinder serviceBinder;
    /**
     * The view is held weakly so the controller does not keep it alive. The reference starts
     * empty, so get() returns null rather than failing.
     */
    private WeakReference<AzimovMediaControlView> controlViewRef;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.error(TAG, "onServiceConnected " + className.flattenToString());

            AzimovMediaControlView controlView = controlViewRef.get();
            boolean detach = false;

            // A connection that arrives after the activity is gone or finishing is undone straight
            // away.
            if (activity == null || activity.isFinishing()) {
                detach = true;
            } else {
                // The service must return an AudioServiceBinder, or this cast throws.
                serviceBinder = (AudioService.AudioServiceBinder) service;
                serviceBinder.setEventListener(GenericAzimovMediaController.this);

                if (controlView == null) {
                    // A host that is missing or is not a FrameLayout leaves no place for the
                    // controls, so the connection is dropped.
                    View view = activity.findViewById(R.id.x1);
                    if (!(view instanceof FrameLayout)) {
                        detach = true;
                    } else {
                        controlView = AzimovMediaControlView.create((FrameLayout) view,
                                serviceBinder.getTitle(),
                                serviceBinder.getSubtitle(),
                                activity);
                        controlView.setMediaPlayerControl(GenericAzimovMediaController.this);

                        controlViewRef = new WeakReference<>(controlView);
                    }
                } else {
                    // An existing view is reused, and only its texts and control are renewed.
                    controlView.setTitle(serviceBinder.getTitle());
                    controlView.setSubtitle(serviceBinder.getSubtitle());
                    controlView.setMediaPlayerControl(GenericAzimovMediaController.this);
                }
            }

            if (detach) {
                detachView();
                unbindAudioService();
            } else {
                final int state = serviceBinder.getState();
                // States 3 and 2 count as buffering; state 4, for example, does not.
                final boolean isBuffering = state == 3
                        || state == 2;

                controlView.setBuffering(isBuffering);
                controlView.setAudioPrepared(serviceBinder.isReady());
                controlView.refresh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };



    public GenericAzimovMediaController(Activity activity, ViewGroup container, Product product) {
        this.activity = activity;
        this.container = container;
        this.serviceManager = product.getAppComponent(AudioServiceManager.class);
        this.controlViewRef = new WeakReference<>(null);
    }

    /**
     * Detaches the view from the the media controller.
     */
    private void detachView() {
        final AzimovMediaControlView controller = controlViewRef.get();
        // The view's control is unset before the reference is cleared, so the view no longer
        // points back at this controller.
        if (controller != null) {
            controller.setMediaPlayerControl(null);
            controlViewRef.clear();
        }

        if (container != null) {
            container.removeAllViews();
        }
    }

    private void unbindAudioService() {
        // The listener is removed from the binder before the binder is dropped.
        if (serviceBinder != null) {
            serviceBinder.setEventListener(null);
            serviceBinder = null;
        }

        // unbindService throws IllegalArgumentException for a connection that is not registered;
        // that exception is logged and ignored.
        try {
            if (activity != null && bound) {
                activity.unbindService(serviceConnection);
                bound = false;
            }
        } catch (IllegalArgumentException ex) {
            Log.debugWithThrowable(TAG, "unbindService", ex);
        }
    }

    // ----------------------------------------------------------------------------------- //
    //  AUDIO SERVICE MANAGER LISTENER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public void onServiceStarted(Class<? extends Service> service) {
        // The view is removed when a service starts. The connection to the started service
        // (bound with flags 0, as in onServiceStopped) rebuilds it.
        detachView();
        unbindAudioService();
        // Flags 0 omit BIND_AUTO_CREATE, so this bind does not start the service, and
        // onServiceConnected fires only while the service runs.
        bound = activity.bindService(new Intent(activity, service), serviceConnection, 0);
    }

    @Override
    public void onServiceStopped(Class<? extends Service> service) {
        // This rebinds to the stopped service class. With flags 0, a connection arrives only if
        // that service is created again.
        unbindAudioService();

        final Intent intent = new Intent(activity, service);
        bound = activity.bindService(intent, serviceConnection, 0);
    }

    // ----------------------------------------------------------------------------------- //
    //  AZIMOV MEDIA CONTROLLER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public void onDestroy() {
        // Unlike detachView, this also nulls activity, serviceManager and container. onStart,
        // onResume and onStop use serviceManager, so none of them may run after this.
        final AzimovMediaControlView controller = controlViewRef.get();
        if (controller != null) {
            controller.setMediaPlayerControl(null);
            controlViewRef.clear();
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        activity = null;
        serviceManager = null;
        serviceBinder = null;
    }

    @Override
    public void onStart() {
        // With no current service, the controls are removed instead of bound.
        final Class<? extends Service> service = serviceManager.getCurrentService();
        if (service != null) {
            final Intent intent = new Intent(activity, service);
            bound = activity.bindService(intent, serviceConnection, 0);
        } else {
            detachView();
        }
    }

    @Override
    public void onResume() {
        // Service start and stop events are received from here until onStop removes the listener,
        // and any existing view is refreshed on each resume.
        serviceManager.addEventListener(this);
        AzimovMediaControlView controller = controlViewRef.get();
        if (controller != null) {
            controller.refresh();
        }
    }

    // ----------------------------------------------------------------------------------- //
    //  MEDIA PLAYER CONTROL.
    // ----------------------------------------------------------------------------------- //

    @Override
    public int getBufferPercentage() {
        // While unbound, the defaults are 0 for the buffer and position and -1 for the duration.
        return serviceBinder == null ? 0 : serviceBinder.getBufferPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return serviceBinder == null ? 0 : serviceBinder.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return serviceBinder == null ? -1 : serviceBinder.getDuration();
    }

    @Override
    public boolean isAudioPlaying() {
        return serviceBinder != null && serviceBinder.isPlaying();
    }

    @Override
    public boolean isPlaying() {
        // Unlike isAudioPlaying, this also needs binder state 4, so a binder that plays while in
        // state 3 reports false here.
        return serviceBinder != null
                && (serviceBinder.getState() == 4
                    && serviceBinder.isPlaying());
    }

    @Override
    public void onStop() {
        serviceManager.removeEventListener(this);

        // This unbind pairs with the bind made in onStart.
        unbindAudioService();

        if (serviceBinder != null) {
            serviceBinder.setEventListener(null);
        }
    }

    @Override
    public void seekTo(long time) {
        if (serviceBinder != null) {
            serviceBinder.seekTo(time);
        }
    }

    @Override
    public void setAudioPlaying(boolean playing) {
        if (serviceBinder != null) {
            serviceBinder.setPlayWhenReady(playing);
        }
    }

    @Override
    public void skipNext() {
        if (serviceBinder != null) {
            // Skipping is done by stopping the current service.
            serviceBinder.stopService();
        }
    }

    @Override
    public void onError(Exception error) {
        // The view is removed even when the activity is finishing; only the snackbar depends on a
        // live activity.
        detachView();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final IActionableAlertBuilder snack = AlertUtil.createSnackbarForActivity(activity);
        // No snackbar is shown when none can be built for this activity.
        if (snack != null) {
            snack.setMessage(SEMANTICS.mediaPlayerError());
            snack.show();
        }
    }

    @Override
    public void onPlayerStateChanged(int state, boolean playWhenReady) {
        final AzimovMediaControlView controller = controlViewRef.get();
        if (controller != null) {
            final boolean buffering = state == 3
                    || state == 2;
            controller.setBuffering(buffering);
            // State 4 marks the audio as prepared, and no state clears that flag here.
            if (state == 4) {
                controller.setAudioPrepared(true);
            }
            controller.refresh();
        }
    }
}
