package com.selbero.azimov.pojo;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;

/**
 * The favorite of an object that can't be (un)favorited: the control shows its state, a toggle
 * changes nothing.
 */
public class UnfavoritableFavorite implements Favorite {
    private final DataObject dataObject;

    public UnfavoritableFavorite(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public void toggle(OnFinishListener listener, FragmentActivity activity, int status) {
        if (listener != null) {
            listener.onFinish(false);
        }
    }
}
