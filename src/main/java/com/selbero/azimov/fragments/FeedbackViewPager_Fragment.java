package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * @brief Fragment with two tabs, one for events without completed feedback, one for events with completed feedback.
 */
public class FeedbackViewPager_Fragment extends AzimovFragmentImpl {

    /**
     * The view pager used to separate events in two categories..
     */
    private ViewPager viewPager;

    /**
     * The tab types to pick.
     */
    public static enum FeedbackTabType {
        /**
         * The order matches the tab indexes: 0 is PENDING, 1 is COMPLETED.
         */
        PENDING, // Pending feedback forms
        COMPLETED // Completed feedback forms
    }

    /**
     * This generates the fragments based on the requested tab type.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Create with fragment manager.
         *
         * @param fragmentManager the fragment manager
         */
        public MyPagerAdapter(FragmentManager fragmentManager) {
            // Only the current tab's fragment is resumed. Because FeedbackList_F reloads in
            // onResume, the other tab refreshes when it becomes current.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * The title of the tab
         *
         * @param i the index
         * @return the page title
         */
        @Override
        public CharSequence getPageTitle(int i) {
            // Every index other than 0 is titled as the completed tab. This is correct only while
            // getCount stays 2.
            if (i == 0) {
                return SEMANTICS.feedbacksTabPending();
            } else {
                return SEMANTICS.feedbacksTabCompleted();
            }
        }

        /**
         * Based on the index
         *
         * @param i the index
         * @return the fragment
         */
        @Override
        public Fragment getItem(int i) {
            final Bundle bundle = new Bundle();
            // The index-to-type mapping here must stay in step with getPageTitle, or titles and
            // contents disagree.
            if (i == 0) {
                bundle.putSerializable(FeedbackViewPager_Fragment.KEY_TAB_TYPE, FeedbackTabType.PENDING);
            } else {
                bundle.putSerializable(FeedbackViewPager_Fragment.KEY_TAB_TYPE, FeedbackTabType.COMPLETED);
            }
            // The fragment comes from Product, and whatever it returns must read KEY_TAB_TYPE from
            // its arguments.
            Fragment feedbackFragment = Product.getInstance().createFeedbackFragment();
            feedbackFragment.setArguments(bundle);
            return feedbackFragment;
        }

        /**
         * 2 tabs
         *
         * @return tab count
         */
        @Override
        public int getCount() {
            // Must match the two branches in getPageTitle and getItem.
            return 2;
        }
    }

    /**
     * The tab type key.
     */
    public static final String KEY_TAB_TYPE = "FeedbackViewPager_Fragment.KEY_TAB_TYPE";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // inflate the fragment
        View rootView = layoutInflater.inflate(R.layout.feedback_view_pager, viewGroup, false);
        // the viewpager
        viewPager = rootView.findViewById(R.id.view_pager);
        // return
        return rootView;
    }

    /**
     * Pagerstrip
     * @param v the view.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final MyPagerAdapter adapterML = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapterML);
        // the tab bar
        final PagerSlidingTabStrip tabs = v.findViewById(R.id.tabs);
        PagerStripUtil.setupTabStrip(tabs);
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);
        // Make sure the pending changes are synched if available.
        if (Product.getInstance().createFeedbackSyncApi().hasPendingChanges()) {
            // Sends unsent feedback each time the view is created, but only when changes are
            // pending.
            Product.getInstance().createFeedbackSyncApi().sync(null);
        }
        // setup the header
        setupHeaderImage(v);
    }

    /**
     * Setup the header image.
     * @param v the root view.
     */
    private void setupHeaderImage(View v) {
        ImageView header = v.findViewById(R.id.header_image);
        String imageUrl = CONFIG.getEvaluationBannerPictureUrl();
        // With no banner URL the header keeps its layout visibility and gets no click handler.
        if(!TextUtils.isEmpty(imageUrl)) {
            header.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView.ofUrl(header, imageUrl).start();
            // The link URL is read from CONFIG at click time, not when the header is set up.
            header.setOnClickListener(v1 -> openWebSite(v1));
        }
    }

    private void openWebSite(View view) {
        Util.OpenWebSite.forUrl(getActivity(), CONFIG.getEvaluationBannerLinkUrl()).open();
    }
}
