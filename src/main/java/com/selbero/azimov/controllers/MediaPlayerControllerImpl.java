package com.selbero.azimov.controllers;

import android.app.Activity;
import android.net.Uri;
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
    }

    @Override
    public void onPause() {
        unregisterBus();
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
        player.pause();
    }

    @Override
    public boolean isPlaying() {
        // Any exception from the player is reported as not playing instead of being thrown.
        try {
            return player.isPlaying();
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
