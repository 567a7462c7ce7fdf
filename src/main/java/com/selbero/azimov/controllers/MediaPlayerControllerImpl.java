package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import com.pritelor.player.service.AudioService;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PlayUrl;
import com.selbero.azimov.util.QuickMusicPlayer;

/**
 * Implementation for the media player controller
 */
public class MediaPlayerControllerImpl implements MediaPlayerController {

    // Player
    private QuickMusicPlayer player;

    private final Activity activity;

    // The audio service's handle while it runs (bound with flags 0, so binding does not start it)
    private AudioService.AudioServiceBinder audio;
    private boolean audioBound;

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audio = (AudioService.AudioServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audio = null;
        }
    };

    /**
     * Quick constructor
     *
     * @param fragment view hosting the player
     * @param activity activity hosting the player
     */
    public MediaPlayerControllerImpl(final View fragment, final Activity activity) {
        player = new QuickMusicPlayer(activity, fragment);
        this.activity = activity;
    }

    /**
     * The screen hosting the player is shown: PlayUrl events reach it.
     */
    @Override
    public void onResume() {
        registerBus();
        audioBound = activity.bindService(new Intent(activity, AudioService.class), audioConnection, 0);
    }

    @Override
    public void onPause() {
        unregisterBus();
        if (audioBound) {
            activity.unbindService(audioConnection);
            audioBound = false;
        }
        audio = null;
    }

    @Override
    public void registerBus() {
        // onPlayUrl receives PlayUrl events only between registerBus and unregisterBus.
        BusProvider.register(this);
    }

    @Override
    public void stopPlayback() {
        player.release();
    }

    @Override
    public void pausePlayback() {
        if (audio != null) {
            audio.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // Any exception from the player is reported as not playing instead of being thrown.
        try {
            return audio != null && audio.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void unregisterBus() {
        BusProvider.unregister(this);
    }

    /**
     * Play the passed in media through the app's audio service (it plays on with its notification)
     *
     * @param url URL to play
     */
    @Subscribe()
    public void onPlayUrl(PlayUrl url) {
        activity.startService(AudioService.createPlayIntent(activity, Uri.parse(url.url), url.title, null));
    }
}
