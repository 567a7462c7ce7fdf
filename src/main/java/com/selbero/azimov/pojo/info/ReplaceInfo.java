package com.selbero.azimov.pojo.info;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;

/**
 * A request to replace the shown screen: the navigation (or a ready fragment), where to place it
 * and how it enters the back stack / history. Posted on the bus or handed to the activities.
 */
public class ReplaceInfo {
    private final Nav nav;
    private Fragment fragment;
    private boolean fragmentCreated;
    private FragmentPlacement placement;
    private boolean addToBackStack = true;
    private boolean addToHistory = true;
    private boolean reset = false;
    private boolean interstitial = false;

    /**
     * The fragment is created from the nav when it is first asked for
     */
    public ReplaceInfo(Nav nav) {
        this.nav = nav;
    }

    /**
     * A ready fragment with a fixed placement
     */
    public ReplaceInfo(Fragment fragment, FragmentPlacement placement) {
        this.nav = (fragment instanceof AzimovFragment) ? ((AzimovFragment) fragment).getNav() : null;
        this.fragment = fragment;
        this.fragmentCreated = true;
        this.placement = placement;
    }

    public Nav getNav() {
        return nav;
    }

    /**
     * @return where the navigation leads (its nav)
     */
    public Nav getDestination() {
        return nav;
    }

    /**
     * @return the fragment to show, created once from the nav; null when the nav names no fragment
     */
    public Fragment getFragment() {
        if (!fragmentCreated) {
            fragmentCreated = true;
            if (nav != null) {
                fragment = nav.createFragment();
            }
        }
        return fragment;
    }

    /**
     * @return the given placement, else the one of the fragment, else independent
     */
    public FragmentPlacement getPlacement() {
        if (placement != null) {
            return placement;
        }
        Fragment f = getFragment();
        if (f instanceof AzimovFragment) {
            FragmentPlacement p = ((AzimovFragment) f).getPlacement();
            if (p != null) {
                return p;
            }
        }
        return FragmentPlacement.INDEPENDENT;
    }

    public void setPlacement(FragmentPlacement placement) {
        this.placement = placement;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public boolean shouldAddToBackStack() {
        return addToBackStack;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    public boolean isAddToHistory() {
        return addToHistory;
    }

    public void setAddToHistory(boolean addToHistory) {
        this.addToHistory = addToHistory;
    }

    /**
     * The navigation resets the back stack (it starts anew)
     */
    public void setReset() {
        this.reset = true;
    }

    public boolean isReset() {
        return reset;
    }

    /**
     * The navigation shows an interstitial, which is kept out of the history
     */
    public void setInterstitial() {
        this.interstitial = true;
        this.addToHistory = false;
    }

    public boolean isInterstitial() {
        return interstitial;
    }
}
