package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

/**
 * Creates the favorite of a data object: none (hidden) when its type has no favorites tab, an
 * unfavoritable one for an invalid object, a registration for an object one registers for, else a
 * plain (or ranked) favorite.
 */
public class DefaultFavoriteFactory implements IFavoriteFactory {

    @Override
    public Favorite createFavorite(DataObject dataObject) {
        if (!FavConfig.getInstance().hasFavoriteTab(dataObject.getDetailsDisplayType())) {
            return new HiddenFavorite();
        }
        if (dataObject.getFavoriteCount() < 0 || !dataObject.isValid()) {
            return new UnfavoritableFavorite(dataObject);
        }
        if (dataObject.getViewType() > 0) {
            return new RegistrationFavorite(dataObject);
        }
        return createDefaultFavorite(dataObject);
    }

    /**
     * The favorite of an object that can be favorited.
     */
    protected Favorite createDefaultFavorite(DataObject dataObject) {
        return new RankingFavorite(dataObject);
    }
}
