package com.selbero.azimov.pojo;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.listeners.RegistrationClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.services.RegistrationApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;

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

    /**
     * Registers for the session through the product's registration API, or cancels the registration
     * the user holds (a status above 0). The favorite keeps the outcome the API delivers (1 registered,
     * 0 not; the API itself keeps a waitlisted place as 2). Without a registration API, or for an object
     * that is not a session, it toggles as a ranked favorite.
     */
    @Override
    public void toggle(OnFinishListener listener, FragmentActivity activity, int status) {
        RegistrationApi api = Product.getInstance().createRegistrationApi();
        if (api == null || !(dataObject instanceof Event)) {
            super.toggle(listener, activity, status);
            return;
        }
        api.registerForSessions(new WeakReference<>(activity), dataObject, status > 0, (registered, state) -> {
            int count = state == RegistrationSession.STATE.UNREGISTERED ? 0 : 1;
            new FavoriteManager().saveFavorite(new SyncFavorite<>(null, dataObject, count), 2, null);
            BusProvider.post(new FavoriteChange(getFavoriteStatusFromInt(count), dataObject));
            if (listener != null) {
                listener.onFinish(registered);
            }
        });
    }
}
