package com.selbero.azimov.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

/**
 * A tap on the favorite control of an object one registers for: registers or unregisters the user
 * (toggles the favorite), then refreshes the control.
 */
public class RegistrationClickListener implements View.OnClickListener {

    protected final Favorite favorite;

    protected final FragmentActivity activity;

    protected final FavoriteView favoriteView;

    /**
     * The object registered for.
     */
    protected final DataObject mDataObject;

    /**
     * Told when the toggle finished: the control shows the new state.
     */
    protected final OnFinishListener toggleListener;

    public RegistrationClickListener(Favorite favorite, FragmentActivity activity, FavoriteView view) {
        this.favorite = favorite;
        this.activity = activity;
        this.favoriteView = view;
        this.mDataObject = view.getDataObject();
        this.toggleListener = success -> Util.runOnMainThread(view::refresh);
    }

    @Override
    public void onClick(View v) {
        showRegisterSessionDialog();
    }

    /**
     * Register or unregister (subclasses may ask the user first).
     */
    protected void showRegisterSessionDialog() {
        favorite.toggle(toggleListener, activity, mDataObject.getFavoriteCount());
    }
}
