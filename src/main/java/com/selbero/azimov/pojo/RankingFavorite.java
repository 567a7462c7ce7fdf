package com.selbero.azimov.pojo;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;

/**
 * A favorite with levels: each toggle moves the object to its next ranking (0 = not a favorite,
 * 1 .. max ranking), wrapping back to 0.
 */
public class RankingFavorite implements Favorite {

    /** the event database setting holding the highest ranking */
    static final String SETTING_MAX_RANKING = "favorite_max_ranking";

    protected final DataObject dataObject;

    public RankingFavorite(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * @return the highest ranking (1 for a plain favorite / not favorite switch)
     */
    public static int getMaxRanking() {
        return Math.max(1, com.selbero.azimov.Settings.getInt(SETTING_MAX_RANKING, 1));
    }

    /**
     * @return the number of rankings, not favorite included
     */
    public static int getRankingCount() {
        return getMaxRanking() + 1;
    }

    /**
     * @return the number of favorite states, not favorite included
     */
    public static int getStateCount() {
        return getRankingCount();
    }

    /**
     * @return the number of favorite levels, not favorite included
     */
    public static int getLevelCount() {
        return getRankingCount();
    }

    /**
     * @return the status shown for a stored favorite value
     */
    public FavoriteStatus getFavoriteStatusFromInt(int intStatus) {
        return intStatus > 0 ? FavoriteStatus.FAVORITED : FavoriteStatus.NOT_FAVORITED;
    }

    @Override
    public void toggle(OnFinishListener listener, FragmentActivity activity, int status) {
        boolean changed = true;
        Context context = activity != null ? activity : Controller.getAppContext();
        if (dataObject instanceof Event) {
            EventFavorites.cycleRanking((Event) dataObject, status);
        } else if (dataObject instanceof Venue) {
            VenueFavorites.cycleRanking(context, (Venue) dataObject, status);
        } else if (dataObject instanceof Index) {
            IndexFavorites.cycleFavoriteState(context, (Index) dataObject, status);
        } else if (dataObject instanceof Attendee) {
            AttendeeFavorites.cycleRanking(context, (Attendee) dataObject, status);
        } else {
            changed = false;
        }
        if (changed) {
            BusProvider.post(new FavoriteChange(getFavoriteStatusFromInt(dataObject.getFavoriteCount()), dataObject));
        }
        if (listener != null) {
            listener.onFinish(changed);
        }
    }
}
