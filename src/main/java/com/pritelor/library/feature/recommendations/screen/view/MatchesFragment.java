/*
 * Tag-list fragment for the matches screen, built on a tag list base class. It gets its controller
 * from the recommendations screen component, reloads matches on every resume and placement change,
 * adds a header the controller fills, and loads an ad for the nav's ad page once the view exists.
 * reload is called through a cast, so the controller must implement MatchesFragmentController.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent;
import com.pritelor.library.feature.recommendations.screen.view.analytics.MatchesFragmentScreenView;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AbsTagList_Fragment;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.TagFragmentController;

/**
 * Fragment for matches lists
 */
public class MatchesFragment extends AbsTagList_Fragment {
    private RecommendationsScreenComponent component;

    private void logScreenView() {
        // The screen view is tracked only when both getNav() and getContext() return a value.
        if (getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new MatchesFragmentScreenView(getNav()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createTagController reads component, so it is assigned before control passes to the base
        // onCreate.
        component = Product.getInstance().getScreenComponent(RecommendationsScreenComponent.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Matches reload each time onResume runs, and only then is the screen view logged.
        super.onResume();
        ((MatchesFragmentController) tagController).reload();
        logScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.loadAd(AdController.toLowerOrEmpty(getNav().getAdPage()));
    }

    @Override
    protected TagFragmentController createTagController() {
        return component.createController(this);
    }

    @Override
    protected void initHeaderGroup(View view) {
        // force "header view"
        RelativeLayout fake = new RelativeLayout(getActivity());
        // A new empty layout is handed to the controller to fill, then added as the list header.
        tagController.populateHeader(fake);
        listView.addHeaderView(fake);
    }

    @Override
    public void onPlacementChanged(FragmentPlacement newPlacement) {
        super.onPlacementChanged(newPlacement);
        // Detaching the adapter before reload and setting it again afterwards makes the list
        // rebuild its rows from the reloaded data.
        if (tagController != null) {
            // force reload
            listView.setAdapter(null);
            ((MatchesFragmentController) tagController).reload();
            listView.setAdapter(tagController.getAdapter());
        }
    }
}
