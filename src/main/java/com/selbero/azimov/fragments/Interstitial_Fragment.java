package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The base class fragment that represents the interstitial screen view.
 */
public class Interstitial_Fragment extends AzimovFragmentImpl {

    /**
     * Navigation data for this fragment
     */
    protected Nav nav;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nav = getNav();

        // With no navigation, the default background is kept.
        if(nav!=null) {
            view.setBackground( Theme.getDrawable(nav.getInterstitialBgUrl(), true) );
        }
    }

    /**
     * Handles redirect within Interstitial fragment.
     */
    protected void navigateNext(){
        // Requires nav to be non-null. nav is assigned in onViewCreated.
        ReplaceInfoUtil.openNav(new Nav(nav.getRedirect()));
    }

    @Override
    protected boolean isThemed() {
        return false;
    }
}
