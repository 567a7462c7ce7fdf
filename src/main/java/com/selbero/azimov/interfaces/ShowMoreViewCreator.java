package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates the item views of a "show more" list.
 */
public interface ShowMoreViewCreator {

    View createItemView(int position, ViewGroup layout);

    /**
     * The view shown between two items (null for none).
     */
    default View createSeparatorView() {
        return null;
    }
}
