package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.pojo.DateDivider;
import com.selbero.azimov.pojo.EventFavoriteListItem;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;

import java.util.List;

/**
 * Adapter that can determine what type of data the view can use.
 * Makes it easier to use different data types for the same list.
 */
public class CustomTypeAndEventAdapter extends ArrayAdapter<FavoriteListItem> {

    public CustomTypeAndEventAdapter(Context context, int resource, List<FavoriteListItem> objects) {
        super(context, resource, objects);
    }

    /**
     * This must stay above the highest value from getItemViewType, which uses 0 to 3.
     */
    @Override
    public int getViewTypeCount() {
        //this is how many types are possible
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Items of any other class, and null items, get type 0.
        if (getItem(position) instanceof DateDivider) {
            return 3;
        } else if (getItem(position) instanceof EventFavoriteListItem) {
            return 1;
        } else if (getItem(position) instanceof MeetingFavoriteListItem) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back convertView only from a row of the same view type. Each item must
        // therefore accept a view built for its own type.
        return getItem(position).getView(convertView);
    }

}
