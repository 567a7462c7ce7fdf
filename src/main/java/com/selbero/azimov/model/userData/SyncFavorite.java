package com.selbero.azimov.model.userData;

import com.selbero.azimov.model.DataObject;

import java.util.Date;

/**
 * Model for syncing single favorite items.
 *
 * @param <T> type of the favorited item
 */
public class SyncFavorite<T extends DataObject> {

    //Item that was favorited
    public final T item;

    //When was the favorite
    public final Date favoriteDate;

    //At what position
    public final int position;

    /**
     * Create new favourite item.
     *
     * @param favoriteDate date of the favorite, now if null
     */
    public SyncFavorite(Date favoriteDate, T item, int position) {
        //Set default if not set
        if (favoriteDate == null) {
            // A missing date becomes the time of construction, so favoriteDate is never null.
            favoriteDate = new Date();
        }
        this.favoriteDate = favoriteDate;
        this.item = item;
        this.position = position;
    }
}
