/*
 * Shows a favorites screen built around an ad-capable list view. Its empty view takes its title,
 * message and icon from the public getters. adListView is set in onViewCreated, and onStart and
 * onStop check it for null before resuming or pausing ads. The ad page name comes from the Nav and
 * falls back to "favorites".
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

public class FavoriteFragment extends AzimovFragmentImpl {
    protected AzimovAdListView adListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_fragment, container, false);
    }

    /**
     * onStart and onStop are a pair: onStart resumes ads and registers on the bus, and onStop undoes both in reverse
     * order.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (adListView != null) {
            adListView.resumeAds();
        }

        // register for visibility
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), so no bus events arrive during teardown.
        BusProvider.unregister(this);

        if (adListView != null) {
            adListView.pauseAds();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the adListView
        adListView = view.findViewById(R.id.ad_list_view);

        // get the empty view
        EmptyView emptyView = adListView.findViewById(R.id.ad_list_empty_view);

        // get the empty view builder
        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        // The empty view was found inside adListView rather than the fragment root. Its content
        // comes from the public getters below, so a subclass can change all three.
        builder.setTitle(getEmptyTitle());
        builder.setMessage(getEmptyMessage());
        builder.setIcon(getEmptyDrawable());
        builder.build();

        // set as empty
        adListView.setEmptyView(emptyView);
        // The empty view is marked visible from the start, in state 0, the same state
        // EmptyFragment uses.
        adListView.setEmptyState(0);
        adListView.setEmptyVisible(true);
    }

    /**
     * Returns the Nav's ad page when it is non-empty. With no Nav, or an empty ad page, the
     * section is "favorites".
     */
    protected String getNavSection() {
        Nav nav = getNav();
        if (nav != null) {
            String navSection = nav.getAdPage();
            if (Util.isNotEmpty(navSection)) {
                return navSection;
            }
        }

        return "favorites";
    }

    /**
     * Builds the icon from the empty_favorites resource through Theme.DrawableBuilder, with the
     * activity as context.
     */
    public Drawable getEmptyDrawable() {
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getActivity());
        builder.setResource(R.drawable.empty_favorites);
        return builder.build();
    }

    public String getEmptyTitle() {
        return getString(R.string.favorites_empty_title);
    }

    public String getEmptyMessage() {
        return getString(R.string.favorites_empty_message);
    }
}
