/*
 * Wraps one favorite event as a list item: it keeps the cursor row and the event's start date, and
 * leaves the row view to the shared event adapter.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Event;

import java.util.Date;

/**
 * A favorite event of the favorites list: the row of the event adapter at the cursor's current
 * position.
 */
public class EventFavoriteListItem implements FavoriteListItem {
    private final EventAdapter adapter;
    private final int position;
    private final Date date;

    public EventFavoriteListItem(Cursor cursor, EventAdapter adapter) {
        this.adapter = adapter;
        // The position is read once, so the item only stays correct while the adapter's rows keep
        // this order.
        this.position = cursor.getPosition();
        Event event = new Event(cursor.getLong(cursor.getColumnIndex("_id")));
        // The start date is fixed at construction; later changes to the event do not re-sort this
        // item.
        this.date = event.getStartDate();
    }

    @Override
    public View getView(View convertView) {
        return adapter.getView(position, convertView, null);
    }

    @Override
    public Date getDate() {
        return date;
    }
}
