package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 *
 * Wrapper holding views for a list item.
 *
  */
public class ViewHolder {
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;
    private SparseArray<View> views = new SparseArray<>();

    /**
     * Get the position
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Get the view stored for the given key
     *
     * @return the view, or null if none is stored
     */
    public View getView(int key) {

        if (views == null)
            return null;

        // The key is checked first, so keys never stored give null.
        if (views.indexOfKey(key) >= 0)
            return views.get(key);

        return null;
    }

    /**
     * Store a view for the given key
     *
     * @param key the key
     * @param view the view
     */
    public void setView(int key, View view) {
        views.put(key, view);
    }

    /**
     * Set the position
     *
     * @param position the position
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
