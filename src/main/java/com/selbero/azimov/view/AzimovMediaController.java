/*
 * A MediaController whose controls stay visible, because hide() does nothing. They close only
 * through hideControls, which a back-key release triggers after pausing playback.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.MediaController;

public class AzimovMediaController extends MediaController{

    MediaController.MediaPlayerControl player = null;

    public AzimovMediaController(Activity activity) {
        super(activity);
    }

    public void hideControls() {
        super.hide();
    }

    @Override
    public void hide() {
        // OVERWRITTEN TO PREVENT DEFAULT IMPLEMENTATION.
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // player starts as null and is set only in setMediaPlayer, so that call must come
            // before any back-key release.
            this.player.pause();
            this.hideControls();
            // Returning true consumes the back release so it is not passed any further.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        this.player = player;
    }

}
