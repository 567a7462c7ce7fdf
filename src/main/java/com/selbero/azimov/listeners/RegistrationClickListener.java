package com.selbero.azimov.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * A tap on the favorite control of an object one registers for: registers / unregisters through
 * the favorite (subclasses may ask first, in showRegisterSessionDialog) and refreshes the control.
 */
public class RegistrationClickListener implements View.OnClickListener {

    protected final Favorite favorite;
    protected final FragmentActivity activity;
    protected final FavoriteView view;
    protected final DataObject mDataObject;

    /**
     * Refreshes the control once the toggle finished
     */
    protected final OnFinishListener toggleListener;

    public RegistrationClickListener(Favorite favorite, FragmentActivity activity, FavoriteView view) {
        this.favorite = favorite;
        this.activity = activity;
        this.view = view;
        this.mDataObject = view.getDataObject();
        this.toggleListener = result -> view.refresh();
    }

    @Override
    public void onClick(View v) {
        showRegisterSessionDialog();
    }

    /**
     * Register or unregister; the default does it without asking
     */
    public void showRegisterSessionDialog() {
        favorite.toggle(toggleListener, activity, mDataObject.getFavoriteCount());
    }
}
