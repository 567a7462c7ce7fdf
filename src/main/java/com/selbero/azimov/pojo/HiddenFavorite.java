package com.selbero.azimov.pojo;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * The favorite of an object whose type has no favorites tab: the control is hidden and a toggle
 * changes nothing.
 */
public class HiddenFavorite implements Favorite {

    @Override
    public void toggle(OnFinishListener listener, FragmentActivity activity, int status) {
        if (listener != null) {
            listener.onFinish(false);
        }
    }
}
