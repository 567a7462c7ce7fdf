/*
 * Builds the multi-event guide screen in code: a vertical layout with a tab strip above a frame
 * that stacks the tab pager and a search result list, only one of them visible at a time. The tabs
 * come from the component's EventListTabFactory. Text typed in the action bar search view is
 * pushed into a subject, and while the activity is started a debounced pipeline runs the
 * component's search use case on the latest query and fills the search list. A tapped row of the
 * search list, or any other call to onEventSelected, loads that event by id and hands it to
 * MultiEventSelectedListener.
 */
package com.pritelor.multievent.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.view.list.EventListAdapter;
import com.selbero.azimov.multievent.MultiEventSelectedListener;
import com.selbero.azimov.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The multi-event guide: the event list tabs from the component's EventListTabFactory and a search
 * over all events in the action bar. Choosing an event, in a tab or among the search results, hands
 * it to MultiEventSelectedListener. CONFIG.getMultieventPickerClass names this activity by default.
 */
public class MEGActivity extends AppCompatActivity implements EventSelectedListener {
    private static final String TAG = "MEGActivity";

    private MEGComponent component;
    private ViewPager viewPager;
    private RecyclerView searchResults;
    private EventListAdapter searchAdapter;
    /**
     * Created once per activity, so the search view can keep sending into it across stop and
     * start; queries sent while no pipeline is subscribed are dropped.
     */
    private final PublishSubject<String> queries = PublishSubject.create();
    /**
     * Holds the event lookups of onEventSelected; onStop clears it, so a lookup still running then
     * never opens its event.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables because the search pipeline is rebuilt on every onStart.
     */
    private Disposable searchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be fetched first: the action bar, the tabs, the search and the event lookup all
        // read the component.
        component = Product.getInstance().getAppComponent(MEGComponent.class);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(component.getTheme().getActionBarBackground(this));
            actionBar.setTitle(component.getSemantics().getLabelTwelve());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        EventListTabFactory tabFactory = component.getEventListTabFactory();
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.setBackgroundColor(component.getTheme().getActionBarColor(this));
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 lets the frame take all the height left below the tab strip.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        viewPager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments to the pager's container id, so the pager needs
        // an id before the adapter is set.
        viewPager.setId(View.generateViewId());
        // With this behaviour only the shown tab's fragment is resumed; the other created tabs
        // stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only for a position that has no fragment in the fragment manager yet; an
                // existing one is reused.
                return tabFactory.createTab(position);
            }

            @Override
            public int getCount() {
                return tabFactory.getTabCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabFactory.getTabTitle(position);
            }
        });
        content.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabLayout.setupWithViewPager(viewPager);
        // The strip is hidden unless there are at least two tabs: a count of 1 gives GONE.
        tabLayout.setVisibility(tabFactory.getTabCount() > 1 ? View.VISIBLE : View.GONE);

        searchResults = new RecyclerView(this);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        // The search list uses the "list" row type, with this activity told of taps on its rows.
        searchAdapter = new EventListAdapter("list", this);
        searchResults.setAdapter(searchAdapter);
        searchResults.setBackgroundColor(Color.WHITE);
        // Hidden until the search view holds text.
        searchResults.setVisibility(View.GONE);
        content.addView(searchResults, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);
    }

    @Override
    protected void onStart() {
        // The pipeline waits 300 ms after the last query, so typing "abc" quickly searches only
        // "abc"; switchMap drops the search of an older query once a newer one arrives. A failing
        // search is logged and shows an empty list instead, so one failure does not end the
        // pipeline.
        super.onStart();
        // Each query replaces the results of the one before it
        searchDisposable = queries
                .debounce(300, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(query -> io.reactivex.Flowable.just(query)
                        .compose(component.getSearchUseCase())
                        .map(event -> (MEGViewModel) component.getEventViewModelFactory().createEventViewModel(event))
                        .toList()
                        .doOnError(error -> Log.verbose(TAG, error.getMessage()))
                        .onErrorReturnItem(new ArrayList<>())
                        .toFlowable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSearchResults, error -> Log.verbose(TAG, error.getMessage()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop with no preceding start; disposing ends the pipeline until
        // the next onStart.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // clear rather than dispose, so the container accepts new lookups after the next start.
        disposables.clear();
    }

    private void showSearchResults(List<MEGViewModel> results) {
        // The adapter gets its own copy rather than the list built by toList.
        searchAdapter.setData(new ArrayList<>(results));
    }

    private void showSearch(boolean searching) {
        searchResults.setVisibility(searching ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(searching ? View.GONE : View.VISIBLE);
        // Leaving search empties the results, so the next search does not open on stale rows.
        if (!searching) {
            searchAdapter.setData(new ArrayList<>());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(component.getSemantics().getLabelTen());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting sends the text again, so after the debounce the same query is
                // searched once more.
                queries.onNext(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or null text leaves search mode and shows the tabs again.
                showSearch(newText != null && !newText.isEmpty());
                queries.onNext(newText == null ? "" : newText);
                return true;
            }
        });
        MenuItem item = menu.add(component.getSemantics().getLabelTen());
        item.setIcon(android.R.drawable.ic_menu_search);
        // The item shows as an icon that expands into the search view when tapped and collapses
        // back.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setActionView(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onEventSelected(EventViewModel viewModel) {
        // The event is read on an io thread and opened on the main thread; a failed lookup is only
        // logged.
        disposables.add(component.getEventUseCase().getEvent(viewModel.getEventId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openEvent, error -> Log.verbose(TAG, error.getMessage())));
    }

    private void openEvent(EventDTO event) {
        // A new listener is made for each selection, bound to this activity.
        new MultiEventSelectedListener(this).selectEvent(event);
    }
}
