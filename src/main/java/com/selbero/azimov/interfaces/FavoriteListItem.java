package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.Date;

/**
 * A row of the favorites list (an event, a meeting or a date divider), sorted by its date.
 */
public interface FavoriteListItem {

    /**
     * The row's view, reusing convertView when it was built for the same kind of row.
     */
    View getView(View convertView);

    Date getDate();
}
