/*
 * A minimal audio player that streams one URL at a time through a single MediaPlayer and exposes
 * it to an app-specific MediaController as its MediaPlayerControl. play() prepares asynchronously,
 * and the prepared callback starts playback and keeps the controls on screen. pause() schedules
 * the controls to hide after three seconds unless playback has resumed by then, and completion
 * hides them at once. release() frees the player; the next play() creates a new one.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovMediaController;

public class QuickMusicPlayer implements MediaController.MediaPlayerControl {
  private AzimovMediaController controller;
  private MediaPlayer mediaPlayer;
  /**
   * paused is set by pause() and cleared only by play(), while notPlaying tracks start()/pause();
   * the delayed hide checks both.
   */
  private boolean paused = false;
  private boolean notPlaying = true;

  private Handler handler;

  public QuickMusicPlayer(Activity ctx, View anchor) {
    controller = new AzimovMediaController(ctx);
    controller.setMediaPlayer(this);
    controller.setAnchorView(anchor);
    // new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
    // that has one, such as the main thread.
    handler = new Handler();
  }

  /**
   * Called lazily from play(), so before the first play() and after release() there is no player,
   * and the control getters below would throw.
   */
  private void createPlayer() {
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Playback begins only once preparation finishes, and show(0) keeps the controller visible
        // until it is hidden explicitly.
        start();
        controller.show(0);
      }
    });

    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        hideControls();
      }
    });
  }

  /**
   * Runs three seconds after pause(); if start() was called in between, notPlaying is false and
   * the controls stay visible.
   */
  private Runnable hideControlsRunnable = new Runnable() {
    @Override
    public void run() {
      if (notPlaying && paused) {
        controller.hideControls();
      }
    }
  };

  public void hideControls() {
    controller.hideControls();
  }

  /**
   * An empty URL only shows a toast after the reset, and any exception from the data source or
   * preparation is logged rather than thrown.
   */
  public void play(String url) {
    if (mediaPlayer == null) {
      createPlayer();
    }

    try {
      paused = false;
      // The reset puts the existing player back into a state where a new data source can be set,
      // which is what lets the same player be reused from one URL to the next.
      mediaPlayer.reset();
      if (TextUtils.isEmpty(url)) {
        AlertUtil.createToast().setMessageResource(R.string.V1).show();
      } else {
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
        controller.setEnabled(true);
        controller.show(0);
      }
    } catch (Exception e) {
      Log.errorWithThrowable("QuickMusicPlayer", "Error", e);
    }
  }

  public void release() {
    if (mediaPlayer != null) {
      // stop() throws IllegalStateException when the player was never prepared; it is ignored so
      // release() and the null assignment still happen.
      try {
        mediaPlayer.stop();
      } catch (IllegalStateException e) {}
      mediaPlayer.release();
      mediaPlayer = null;
    }

    controller.hideControls();
  }

  /**
   * These MediaPlayerControl methods all dereference mediaPlayer directly, so the controller must
   * only call them while a player exists.
   */
  @Override
  public int getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return mediaPlayer.getDuration();
  }

  @Override
  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  @Override
  public void pause() {
    mediaPlayer.pause();
    paused = true;
    notPlaying = true;

    // Posting does not cancel earlier posts, so after several pauses each posted runnable runs and
    // checks the flags again.
    handler.postDelayed(hideControlsRunnable, 3000);
  }

  @Override
  public void seekTo(int i) {
    mediaPlayer.seekTo(i);
  }

  @Override
  public void start() {
    // The flag is cleared before starting so a pending hide from an earlier pause leaves the
    // controls up.
    notPlaying = false;
    mediaPlayer.start();
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  /**
   * No audio session or buffering progress is reported; the controller always receives 0 for both.
   */
  @Override
  public int getAudioSessionId() {
    return 0;
  }

  @Override
  public int getBufferPercentage() {
    return 0;
  }
}
