/*
 * Hosts the event list screen. It builds the list presenter and a sort presenter in onCreate,
 * wires up the views, adapter and fast scroller in onViewCreated, and attaches both presenters
 * from onStart. The list presenter drives it through the MEGEventListView calls, moving between a
 * delayed loading state, the content, an empty state and error snackbars. A bus event carries
 * whether public events exist, which picks the empty-state variant. The process coming to the
 * foreground reloads with the default sort, and clock, date or time-zone broadcasts received while
 * started trigger a refresh.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.core.model.Product;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.domain.PublicEventsState;
import com.pritelor.multievent.view.EventListPresenterFactory;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.sort.MEGSortPresenter;
import com.pritelor.multievent.view.sort.MEGSortView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.io.IOException;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MEGEventListFragment extends Fragment implements MEGEventListView, LifecycleObserver {

    /**
     * Holds the list; it is hidden whenever the empty view shows and revealed again by showEmpty.
     */
    private FrameLayout contentContainer;
    /**
     * Null when the presenter provides no indexer, which also keeps the fast scroller hidden.
     */
    private MutableSectionIndexer<List<MEGViewModel>> sectionIndexer;
    private MEGSortEventListPresenter presenter;
    private MEGSortPresenter sortPresenter;
    private EventListAdapter adapter;
    private EmptyView emptyView;
    private MEGSortView sortView;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * The pending delayed switch to the loading state, kept so it can be cancelled when content,
     * an error or view teardown comes first.
     */
    private Runnable hideLoadingRunnable;
    private MEGComponent component;
    private VerticalRecyclerViewFastScroller fastScroller;
    /**
     * No public events are assumed until the bus reports otherwise, so an empty list can switch to
     * the no-public-events state straight away.
     */
    private PublicEventsState publicEventsState = new PublicEventsState(false);

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The platform string for ACTION_TIME_CHANGED is TIME_SET, matching the filter built
            // in onStart. Any clock, date or time-zone change reloads the list.
            if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action) || "android.intent.action.DATE_CHANGED".equals(action)) {
                presenter.refresh();
            }
        }
    };

    /**
     * Target of the pull-to-refresh gesture.
     */
    private void refreshEvents() {
        presenter.refresh();
    }

    private void showLoadingState() {
        // Pull-to-refresh is disabled while the full-screen loading state shows; showEmpty or
        // showError enables it again.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        // Unlike showEmpty, this reveals the empty view, then checks whether the no-public-events
        // variant should replace the default state.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        updateEmptyState();
    }

    private void updateFastScroller() {
        // Without an indexer there are no sections to jump between, so the scroller is hidden.
        fastScroller.setVisibility(sectionIndexer == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Overridable hook for a different sort presenter; onCreate calls it once.
     */
    protected MEGSortPresenter createSortPresenter(MEGComponent component) {
        return new MEGSortPresenter(component);
    }

    private void updateEmptyState() {
        // If the empty view is showing and there are no public events,
        // switch to the no-public-events state when one is configured
        int state = emptyView.getState();
        // Only the default empty state (0) or the no-public-events state (101) is touched; the
        // loading state (1) is never replaced here.
        if (state == 0 || state == 101) {
            if (!this.publicEventsState.getHasPublicEvents()) {
                // Switches only when the presenter configured a view for state 101, as the
                // recent-events presenter does; otherwise the default empty state stays.
                if (emptyView.getViewForState(101) != null) {
                    emptyView.setState(101);
                }
            }
        }
    }

    @Override
    public void appendItems(List<MEGViewModel> items) {
        // The adapter and the indexer receive the same batch, so section positions line up with
        // rows.
        adapter.addItems(items);
        if (sectionIndexer != null) {
            sectionIndexer.addItems(items);
        }
        // Any batch means rows exist, so the content container is revealed and the pending loading
        // state is cancelled.
        showEmpty();
    }

    @Override
    public void showLoading() {
        // Debounces the loading state: it appears only if nothing else arrives within 200 ms, so
        // quick loads never flash it. Each repeated call restarts the delay.
        handler.removeCallbacks(hideLoadingRunnable);
        hideLoadingRunnable = () -> showLoadingState();
        handler.postDelayed(hideLoadingRunnable, 200L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observe the process lifecycle to reload the list when the app comes to the foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Initialize the presenter
        component = Product.getInstance().getAppComponent(MEGComponent.class);
        // The fragment arguments, not a saved state, choose the presenter type through the
        // factory's list_type key.
        presenter = createPresenter(component, getArguments());

        // Create the sort presenter and let the list presenter listen to sort changes
        sortPresenter = createSortPresenter(component);
        // Sort changes made through the sort presenter reach the list presenter through this
        // listener.
        sortPresenter.addSortListener(this.presenter);

        // The handler runs on the main looper, so the delayed loading runnable touches views on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void hideLoading() {
        // Only an empty adapter turns into the empty state; if rows are present, the content stays
        // as it is.
        if (adapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.C0, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel the pending loading state
        handler.removeCallbacks(hideLoadingRunnable);

        // Detach both the presenter and sort presenter
        presenter.detachView();
        sortPresenter.detachView();

        // Release the sort presenter
        sortPresenter.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove the life cycle observer
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store the selected sort
        sortPresenter.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, keeping them paired.
        BusProvider.register(this);
        // The presenter keeps this view after onStop; it is detached only in onDestroyView.
        presenter.attachView(this);
        sortPresenter.attachView(this.sortView);
        // The sort presenter needs the activity as well as its view; requireActivity throws if the
        // fragment is not attached.
        sortPresenter.attachActivity(this.requireActivity());

        // Add listeners for time and date changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        // Registered on the activity, so onStop must unregister through that same activity.
        requireActivity().registerReceiver(timeChangeReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);
        requireActivity().unregisterReceiver(timeChangeReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        // Restore the selected sort
        sortPresenter.restoreState(state);

        emptyView = view.findViewById(R.id.Z0);
        contentContainer = view.findViewById(R.id.v1);
        refreshLayout = view.findViewById(R.id.f6);
        sortView = view.findViewById(R.id.V5);
        fastScroller = view.findViewById(R.id.j1);
        SectionScrollIndicator indicator = view.findViewById(R.id.g6);

        // Pull-to-refresh reloads through the presenter, not through the adapter.
        refreshLayout.setOnRefreshListener(this::refreshEvents);
        // The presenter both picks the row style and receives taps on event rows.
        adapter = new EventListAdapter(presenter.getListType(), presenter);
        RecyclerView recycler = view.findViewById(R.id.x5);

        // One column for the list style or on phones, and two for tiles on tablets.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), presenter.getSpanCount());
        // Only tablet layouts can have two columns, so only then do headers need a lookup to take
        // the full row width.
        if (Util.isTabletLayout()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    int spanSize;
                    // Headers (type 0) take the whole row: with 2 columns, a header spans 2 and
                    // each tile spans 1.
                    if (adapter.getItemViewType(i) == 0) {
                        spanSize = presenter.getSpanCount();
                    } else {
                        spanSize = 1;
                    }
                    return spanSize;
                }
            });
        }

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setRecyclerView(recycler);
        // Starts the handle at the top to match a freshly attached list.
        fastScroller.moveHandleToPosition(0.0f);
        fastScroller.setSectionIndicator(indicator);
        // Must come after the adapter is created, since it forwards to the adapter. Passing null
        // keeps the fast scroller hidden until a load supplies an indexer.
        setSectionIndexer(null);
        // The presenter defines the empty-view states, such as the no-public-events one, before
        // any load can show them.
        setupEmptyView();
    }

    public void setupEmptyView() {
        presenter.configureEmptyView(emptyView);
    }

    /**
     * Overridable; the default delegates to the factory held by the component.
     */
    protected MEGSortEventListPresenter createPresenter(MEGComponent component, Bundle savedInstanceState) {
        EventListPresenterFactory factory = component.getEventListPresenterFactory();
        return factory.create(savedInstanceState);
    }

    @Override
    public void setSectionIndexer(MutableSectionIndexer<List<MEGViewModel>> indexer) {
        // The presenter sets this before each load, replacing any indexer from the previous sort.
        this.sectionIndexer = indexer;
        adapter.setSectionIndexer(indexer);
        updateFastScroller();
    }

    @Override
    public void showContent(List<MEGViewModel> items) {
        // Replaces the rows wholesale. The presenter calls this with a fresh empty list at the
        // start of each load, and again when a batch comes back empty.
        adapter.setData(items);
        if (sectionIndexer != null) {
            sectionIndexer.setItems(items);
        }
        showEmpty();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // The observer is added in onCreate before the presenter is assigned, and the process
        // lifecycle can deliver ON_START to a new observer at once, so the presenter may still be
        // null here.
        if (this.presenter != null) {
            // Runs each time the whole process returns to the foreground, not just this fragment,
            // and reloads with the presenter's default sort.
            this.presenter.applySort(this.presenter.getDefaultSort());
        }
    }

    @Subscribe
    public void onPublicEventsStateChanged(PublicEventsState state) {
        // Stored so a later empty state can use it too, then applied at once to the current empty
        // view.
        this.publicEventsState = state;
        this.updateEmptyState();
    }

    @Override
    public void showError(Throwable error) {
        // Cancels a loading state that has not appeared yet and re-enables pull-to-refresh so the
        // user can retry.
        handler.removeCallbacks(hideLoadingRunnable);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        // I/O failures and a missing network are handled the same way: a timeout with no
        // connection gets the indefinite snackbar whose action opens Wi-Fi settings.
        if ((error instanceof IOException) || !NetworkUtil.isNetworkAvailable()) {
            IActionableAlertBuilder alertBuilder = AlertUtil.createSnackbarForView(emptyView);
            alertBuilder.setMessage(component.getSemantics().getLabelSix());
            alertBuilder.setDuration(IAlertBuilder.Duration.INDEFINITE);
            alertBuilder.setActionText(component.getSemantics().getLabelSeven(), view -> NetworkUtil.openWifiSettings());
            alertBuilder.show();
        } else {
            IActionableAlertBuilder alertBuilder = AlertUtil.createSnackbarForView(emptyView);
            alertBuilder.setMessage(error.getMessage());
            alertBuilder.setDuration(IAlertBuilder.Duration.LONG);
            alertBuilder.setActionResource(R.string.c7, view -> {
            });
            alertBuilder.show();
        }
        // If no rows arrived before the error, the empty state replaces the list behind the
        // snackbar.
        hideLoading();
    }

    @Override
    public void showEmpty() {
        // Despite its name, this reveals the content container; it is the common way out of the
        // loading state once rows or an empty result arrive.
        handler.removeCallbacks(hideLoadingRunnable);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        // Checked again here because the indexer may have been set while the container was hidden.
        updateFastScroller();
    }
}
