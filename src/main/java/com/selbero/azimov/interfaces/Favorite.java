package com.selbero.azimov.interfaces;

import androidx.fragment.app.FragmentActivity;

/**
 * The favorite control's model of a data object: toggles the object's favorite (or registration)
 * status.
 */
public interface Favorite {

    /**
     * Toggle the favorite status.
     *
     * @param listener told when the change finished, with its success
     * @param activity the activity showing the control
     * @param status the status to leave (the object's current favorite status)
     */
    void toggle(OnFinishListener listener, FragmentActivity activity, int status);
}
