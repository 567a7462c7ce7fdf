package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;

/**
 * Defines a favorite factory interface
 */
public interface IFavoriteFactory {

    /**
     * Creates a favorite for the {@link DataObject}
     *
     * @param dataObject the dataobject
     * @return the favorite
     */
    public Favorite createFavorite(DataObject dataObject);

}
