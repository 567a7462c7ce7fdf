package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

/**
 * Base Azimov fragment implementation
 */
public abstract class Azimov_F
        extends Fragment
        implements AzimovFragment {

    /**
     * onPrepare runs before any bus registration, so subclass setup is finished before events can
     * arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // allow prepare
        onPrepare(savedInstanceState);

        // do we have to register us?
        if (shouldRegisterBus()) {
            // This is paired with the unregister in onDestroy. Both are gated by shouldRegisterBus(), so
            // an override must return the same value at both times.
            BusProvider.register(this);
        }
    }

    /**
     * Prepare override
     *
     * @param bundle saved state
     */
    protected void onPrepare(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (shouldRegisterBus()) {
            BusProvider.unregister(this);
        }
    }

    /**
     * There are two independent registration modes, and both are off by default. This one pairs onActivityCreated
     * with onDestroy; shouldRegisterBusOnResume pairs onResume with onPause.
     */
    public boolean shouldRegisterBus() {
        return false;
    }

    public boolean shouldRegisterBusOnResume() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldRegisterBusOnResume()) {
            BusProvider.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRegisterBusOnResume()) {
            BusProvider.register(this);
        }
    }

    @Override
    public Nav navigation() {
        return getNavigation();
    }

    @Override
    public Nav getNav() {
        return getNavigation();
    }

    /**
     * Returns the navigation for this page
     *
     * @return Nav
     */
    public Nav getNavigation() {
        // A new Nav is built on every call. Returns null when there are no arguments or no
        // "navigation" Uri.
        Bundle b = getArguments();
        if (b != null) {
            Uri data = b.getParcelable("navigation");
            if (data != null) {
                return new Nav(data);
            }
        }
        return null;
    }

    @Override
    public Context getAppContext() {
        // When not attached to an activity, this falls back to the Controller's application
        // context.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        } else {
            return Controller.getInstance().getApplicationContext();
        }
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        return nav != null ? nav.getTitle() : null;
    }

    @Override
    public void setPlacement(FragmentPlacement placement) {

    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // do we need to apply the themed background to this view?
        if (shouldApplyThemeBackground()) {
            // The themed background goes on the view returned by getView(), not on the view parameter.
            View fragmentView = getView();
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getActivity());
            builder.setResource(R.color.w);
            Reflect.setBackground(fragmentView, builder.build());
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Should we apply the background theme to the fragment
     *
     * @return {@link Boolean}
     */
    protected boolean shouldApplyThemeBackground() {
        return false;
    }

}
