/*
 * Builds a search screen from two child fragments: a Search_Bar_F on top and, below it, either a
 * tabbed pager of top filters or a single Search_List_F, depending on CONFIG. The bar is created
 * in onCreate, or recovered from the child fragment manager after recreation. It is added in
 * onViewCreated only when it is not already added, so a restored screen never gets a second bar.
 * The nested pager turns each top-filter name into one search list page.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.TopFilter;

/**
 * A container for a search bar and a search list fragments.
 * <p/>
 * This shows a search bar input above the search content.
 */
public class Search_Activity_Fragment extends AzimovFragmentImpl {

    /**
     * Created or recovered in onCreate, so it is non-null by the time onViewCreated runs.
     */
    private Search_Bar_F searchBarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, the child fragment manager restores the bar it already holds; reusing
        // it keeps its state and avoids building a second instance.
        Fragment restoredBar = getChildFragmentManager().findFragmentById(R.id.search_bar_container);
        if (restoredBar instanceof Search_Bar_F) {
            searchBarFragment = (Search_Bar_F) restoredBar;
            return;
        }

        // create the search fragment
        searchBarFragment = Search_Bar_F.newInstance(SEMANTICS.searchPlaceholder());
        // This merges this fragment's arguments into the bundle built by newInstance. From here on
        // the bar reads its hint, text-change flag and "navigation" from the merged bundle.
        Bundle barArgs = new Bundle();
        if (searchBarFragment.getArguments() != null) {
            barArgs.putAll(searchBarFragment.getArguments());
        }
        // putAll overwrites existing keys, so on a clash this fragment's arguments replace what
        // newInstance put in, including the hint.
        if (getArguments() != null) {
            barArgs.putAll(getArguments());
        }
        searchBarFragment.setArguments(barArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored bar is already added, and the restored children then skip this transaction
        // entirely.
        if (!searchBarFragment.isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // add the bar to the top
            ft.add(R.id.search_bar_container, searchBarFragment);

            if (CONFIG.isEnableSearchTopfilters()){
                Fragment topFilterFragment = new TopFiltersPager_F();

                Bundle filterArgs = new Bundle();
                // The names travel under "KEY_ARRAY_NAMES", the same key TopFiltersPagerAdapter
                // reads to set its page count and titles.
                filterArgs.putStringArray("KEY_ARRAY_NAMES", TopFilter.getNames(true));
                topFilterFragment.setArguments(filterArgs);

                // add the content below
                ft.add(R.id.search_content_container, topFilterFragment);
            } else {

                // add the content below
                ft.add(R.id.search_content_container, new Search_List_F());
            }

            // commit
            ft.commit();
        }
    }

    /**
     * Left empty and does not call super, so this fragment contributes no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // don't show
    }

    public static class TopFiltersPager_F extends AbsTabsPager_F {

        @Override
        protected PagerAdapter createPagerAdapter() {
            return new TopFiltersPagerAdapter(getFragmentManager(), getArguments());
        }

        // region adapters

        static class TopFiltersPagerAdapter extends FragmentPagerAdapter {

            private final String[] titles;

            TopFiltersPagerAdapter(FragmentManager fm, Bundle args) {
                // With this behavior, only the current page is resumed; the other pages stay at
                // most started.
                super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                titles = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Page 0 maps to -1L, and any other page passes its own index widened to long; for
                // example, page 2 becomes 2L.
                return Search_List_F.newInstance(position == 0 ? -1L : position);
            }
        }
    }

}
