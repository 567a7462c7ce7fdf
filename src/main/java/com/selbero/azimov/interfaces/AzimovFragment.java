package com.selbero.azimov.interfaces;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen fragment of the app: it knows its navigation, title and placement (alone, master or
 * slave panel) and may handle the back press.
 */
public interface AzimovFragment {

    Nav getNav();

    /**
     * @return the navigation of this screen (the same as {@link #getNav()} unless overridden)
     */
    default Nav navigation() {
        return getNav();
    }

    /**
     * @return true when the screen shows its list and details side by side
     */
    default boolean isDualPane() {
        return false;
    }

    CharSequence getTitle();

    FragmentPlacement getPlacement();

    void setPlacement(FragmentPlacement placement);

    /**
     * Called when the fragment's placement changed (e.g. on rotation of a tablet).
     */
    default void onPlacementChanged(FragmentPlacement placement) {
    }

    /**
     * @return true when the fragment handled the back press itself
     */
    boolean onBackPressed();

    Context getAppContext();

    Context getContext();

    FragmentActivity getActivity();
}
