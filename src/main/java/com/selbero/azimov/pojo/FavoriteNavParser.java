package com.selbero.azimov.pojo;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;

/**
 * Handles the "/favorite" navigation: favorites the object the navigation names (a push or link
 * that adds a session to the agenda). An object that already is a favorite stays one.
 */
public class FavoriteNavParser {

    /**
     * Favorite the nav's object
     *
     * @param nav the "/favorite" navigation, naming the object by type and serial
     */
    public void openFromNav(Nav nav) {
        if (nav == null) {
            return;
        }
        DataObject dataObject = nav.getDataObject();
        if (dataObject == null || !dataObject.isValid() || dataObject.getFavoriteCount() > 0) {
            return;
        }
        if (dataObject instanceof Event) {
            EventFavorites.cycleRanking((Event) dataObject, 0);
        } else {
            new RankingFavorite(dataObject).toggle(null, null, 0);
            return;
        }
        BusProvider.post(new FavoriteChange(com.selbero.azimov.enums.FavoriteStatus.FAVORITED, dataObject));
    }
}
