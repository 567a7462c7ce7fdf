/*
 * Chooses the favorite type for a data object. It checks, in order, for a favorite tab configured
 * for the object's display type, then a non-negative count and validity, then viewType.
 */
package com.pritelor.proxy.registrations

import com.selbero.azimov.factories.DefaultFavoriteFactory
import com.selbero.azimov.interfaces.Favorite
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.pojo.HiddenFavorite
import com.selbero.azimov.pojo.RankingFavorite
import com.selbero.azimov.pojo.UnfavoritableFavorite

/**
 * Favorite factory for Proxy Registrations.
 */
class ProxyRegistrationFavoriteFactory : DefaultFavoriteFactory() {

    override fun createFavorite(dataObject: DataObject): Favorite {
        val currentFavoriteStatus = dataObject.favoriteCount
        return if (FavConfig.getInstance().hasFavoriteTab(dataObject.detailsDisplayType)) {
            // Example: a valid object with count 0 and viewType 1 becomes a
            // ProxyRegistrationFavorite. With viewType 0 it becomes a RankingFavorite when the max
            // ranking exceeds 2, and the default favorite otherwise.
            if (currentFavoriteStatus >= 0 && dataObject.isValid) {
                if (dataObject.viewType > 0) {
                    ProxyRegistrationFavorite(dataObject)
                } else if (RankingFavorite.getMaxRanking() > 2) {
                    RankingFavorite(dataObject)
                } else {
                    createDefaultFavorite(dataObject)
                }
            } else {
                UnfavoritableFavorite(dataObject)
            }
        } else {
            HiddenFavorite()
        }
    }
}
