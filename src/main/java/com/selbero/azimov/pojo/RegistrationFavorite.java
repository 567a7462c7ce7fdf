package com.selbero.azimov.pojo;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.listeners.RegistrationClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The favorite of an object one registers for (a session with registration): a tap goes through
 * the registration click listener, which may ask before registering.
 */
public class RegistrationFavorite extends RankingFavorite {

    public RegistrationFavorite(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * @return the listener of a tap on the favorite control
     */
    public View.OnClickListener getClickListener(FragmentActivity activity, FavoriteView view) {
        return new RegistrationClickListener(this, activity, view);
    }
}
