/*
 * Drives a matches list screen. It builds a request from the nav's source and first object type,
 * fetches filtered recommendations on an io thread, turns them into view models and layout groups,
 * and gives the groups to the adapter on the main thread. An EmptyView wrapper from createView
 * shows state 1 while a request runs, or a built empty-state layout when nothing loads. The bottom
 * bar toggles an on-now filter and is redrawn from each response. Reloads come from reload(),
 * hidden-match changes, login results and bus events while registered, and release() disposes
 * pending subscriptions.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.app.domain.Filter;
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest;
import com.pritelor.library.feature.recommendations.app.domain.FilteredResponse;
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO;
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO;
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent;
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchesFragmentControllerImpl implements MatchesFragmentController {

    private final RecommendationsSemantics semantics;
    private final HideMatchesController hideController;
    private final MatchesAdapter adapter;
    private final AzimovFragment fragment;
    private final MatchViewModelFactory viewModelFactory;
    private final RecommendationsScreenComponent screenComponent;

    private BottomBarView bottomBar;

    /**
     * Holds the Rx subscriptions made by this controller so release() can dispose them together;
     * clear() keeps the container usable for later adds.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * One-shot callback: onMatchesLoaded or onMatchesError calls it with true or false and then
     * nulls it, so each assignment is notified at most once.
     */
    protected MatchesFragmentController.RecommendationsRetrievedOnFinishListener finishListener = null;

    protected final Nav nav;
    /**
     * Null rather than empty when the nav has no source, so requests and the header factory get a
     * single form of "no source".
     */
    protected final String sourceId;
    protected EmptyView emptyView;
    protected List<String> filterNames;
    private final MatchesLayoutManager layoutManager;
    protected ImageView emptyImageView;
    protected TextView emptyTitle;
    protected TextView emptyMessage;
    protected Button emptyButton;

    protected View listView;

    private List<MatchGroup> matchGroups = new ArrayList<>();
    protected List<ObjectTypeDTO> objectTypes = new ArrayList<>();
    private MatchRowFactory rowFactory;
    /**
     * Placement-dependent layout flag; requestMatches recomputes it before each fetch and pushes
     * any change to the row factory and layout manager.
     */
    private boolean isTablet;

    public MatchesFragmentControllerImpl(RecommendationsScreenComponent screenComponent, AzimovFragment fragment) {
        this.screenComponent = screenComponent;
        semantics = screenComponent.getSemantics();
        this.fragment = fragment;
        nav = fragment.getNav();
        String sourceId = nav.getSource();
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = null;
        }
        this.sourceId = sourceId;
        // Fills objectTypes before the factories, hide controller and adapter below are created
        // from it; the same field is later passed to every FilteredRequest and to the header
        // factory.
        loadObjectTypes();

        filterNames = nav.getDetailDisplayTypes();

        FragmentActivity activity = fragment.getActivity();
        isTablet = Util.isTabletNotSlave(activity, fragment.getPlacement());

        viewModelFactory = new MatchViewModelFactory(
                screenComponent.getAppComponent().getRecommendationsConfig(), objectTypes);
        layoutManager = createLayoutManager(viewModelFactory, objectTypes, filterNames, isTablet);

        MatchViewFactory viewFactory = createViewFactory(activity, nav, this.sourceId, objectTypes);
        rowFactory = createRowFactory(viewFactory, isTablet);
        hideController = new HideMatchesController(screenComponent, viewModelFactory,
                this.sourceId, activity);
        adapter = new MatchesAdapter(hideController.getLongClickListenerProperty(),
                hideController.getClickListener(), hideController.getRatingClickListener(),
                rowFactory);
        // Any change reported by the hide controller triggers a full reload on the main thread;
        // onRefresh ignores the emitted value.
        disposables.add(hideController.getObserveHidden()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefresh));
    }

    private void onSignInClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // prepareLogin reports back through onLoginResult, which reloads only on a true
            // result.
            AttendeeApi.getInstance().prepareLogin(activity, this::onLoginResult);
        }
    }

    /**
     * Success path of requestMatches: the groups are built asynchronously by loadRecommendations,
     * while the bottom bar updates at once from the response flags.
     */
    private void onMatchesLoaded(FilteredResponse filteredResponse) throws Exception {
        // Load the recommendations we got back
        loadRecommendations(filteredResponse.getRecommendations());

        // Update bottom bar
        updateBottomBar(filteredResponse.getShowOnNow(), filteredResponse.getHasOnNow());
        if (finishListener != null) {
            finishListener.onRecommendationsRetrieved(true);
            finishListener = null;
        }
    }

    private void onMatchesError(Throwable throwable) throws Exception {
        // Falls back to the empty view only when the adapter holds nothing, so a failed refresh
        // leaves matches that were already loaded on screen.
        if (adapter.getCount() < 1) {
            NetworkUtil.isNetworkAvailableOrAlert();
            showEmptyView(buildEmptyView());
        }
        if (finishListener != null) {
            finishListener.onRecommendationsRetrieved(false);
            finishListener = null;
        }
    }

    private void onRefresh(Boolean hidden) throws Exception {
        reload();
    }

    private void onLoginResult(Boolean result) {
        if (result != null && result.booleanValue()) {
            reload();
        }
    }

    private void onFilterClicked(boolean showOnNow, View view) {
        // Inverts the current state: a bar showing the show-all label (showOnNow true) sends
        // Filter(false), and one showing the on-now label sends Filter(true); reload sends
        // Filter(null) instead.
        FilteredRequest request = new FilteredRequest(sourceId, objectTypes,
                new Filter(!showOnNow));
        requestMatches(request);
    }

    private void onItemsLoaded(List items) throws Exception {
        // Replaces the previous groups wholesale; an empty result switches to the empty-state
        // layout.
        matchGroups = items;
        adapter.setGroups(matchGroups);

        if (matchGroups.isEmpty()) {
            showEmptyView(buildEmptyView());
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void onItemsError(Throwable throwable) throws Exception {
        if (adapter.getCount() < 1) {
            NetworkUtil.isNetworkAvailableOrAlert();
            showEmptyView(buildEmptyView());
        }
    }

    private void loadObjectTypes() {
        // Only the first nav object type is used, paired with an optional sub_type where an empty
        // string becomes null; a null or empty array leaves objectTypes empty.
        objectTypes.clear();
        String[] objTypes = nav.getObjTypes();
        if (objTypes != null && objTypes.length != 0) {
            String inputType = objTypes[0];

            String subType = nav.getString("sub_type");
            if (TextUtils.isEmpty(subType)) {
                subType = null;
            }
            ObjectTypeDTO objectTypeDTO = new ObjectTypeDTO(inputType, subType);
            objectTypes.add(objectTypeDTO);
        }
    }

    private void updateBottomBar(boolean showOnNow, boolean hasOnNow) {
        // With no bar attached (setBottomBar never called, or called with null) nothing happens;
        // otherwise the bar is cleared and rebuilt with one toggle item.
        if (bottomBar != null) {
            bottomBar.removeAllItems();

            String label;
            if (showOnNow) {
                label = semantics.getShowAllText();
            } else {
                label = semantics.getOnNowText();
            }

            new BarItem.BarItemBuilder(label,
                    null)
                    .setBottomBar(bottomBar)
                    .setOnClickListener(view -> onFilterClicked(showOnNow, view))
                    .build();

            // The toggle appears only when the response says on-now items exist, whatever label it
            // carries.
            bottomBar.setVisibility(hasOnNow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the recommendations
     *
     * @param recommendationDTOS dto
     */
    private void loadRecommendations(List<RecommendationDTO> recommendationDTOS) {
        // Converts the DTOs to match view models and then to layout groups on an io thread, and
        // delivers the groups to onItemsLoaded, or a mapping error to onItemsError, on the main
        // thread.
        disposables.add(
                Observable.just(recommendationDTOS)
                        .map(viewModelFactory::toMatches)
                        .map(layoutManager::buildGroups)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onItemsLoaded,
                                this::onItemsError));
    }

    private void requestMatches(FilteredRequest filteredRequest) {
        FragmentActivity activity = fragment.getActivity();

        boolean tablet = Util.isTabletNotSlave(activity, fragment.getPlacement());
        // Re-evaluates the tablet layout on each fetch; only when it changes are the row factory
        // and layout manager switched, and the same flag drives both row size and grouping.
        if (tablet != isTablet) {
            isTablet = tablet;

            // Update row factory
            rowFactory.setLarge(isTablet);

            // Update layout manager
            layoutManager.setGrouped(isTablet);
        }

        // Needs createView to have run, since emptyView is set there; the wrapper goes to state 1
        // before the fetch starts.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
        disposables.add(screenComponent.getAppComponent().getFilteredRecommendationsUseCase()
                .fetchFilteredRecommendations(filteredRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(
                        this::onMatchesLoaded,
                        this::onMatchesError));
    }

    private void onLoginClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // State 1 while the login runs; a denied or unknown outcome returns the wrapper to
            // state 0, and activation leaves the state as it is.
            emptyView.setState(1);
            AttendeeApi.getInstance().login(activity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onActivated(boolean activated) {
                }

                @Override
                public void onDenied() {
                    emptyView.setState(0);
                }

                @Override
                public void onUnknown() {
                    emptyView.setState(0);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Not used
    }

    @Override
    public void onPause() {
        // Not used
    }

    @Override
    public void onResume() {
       hideController.close();
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Not used
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Not used
    }

    @Override
    public void setBottomBar(BottomBarView bottomBarView) {
        // A null bar is ignored and any earlier bar is kept.
        if (bottomBarView == null) {
            return;
        }
        bottomBar = bottomBarView;
        bottomBar.applyTheme();

        // Initial draw with both flags false: the label is the on-now text and the bar stays
        // hidden until a response reports on-now content.
        updateBottomBar(false, false);
    }

    @Override
    public EmptyView createView() {
        // Must run before any request or empty-state display, because requestMatches and
        // showEmptyView use emptyView and the four state-0 widgets found here.
        emptyView = EmptyView.Builder.of(new EmptyView(fragment.getActivity())).build();
        View normalView = emptyView.getViewForState(0);

        emptyTitle = normalView.findViewById(R.id.title);
        emptyMessage = normalView.findViewById(R.id.message);
        emptyImageView = normalView.findViewById(R.id.imageView);
        emptyButton = normalView.findViewById(R.id.actionButton);
        showEmptyView(buildEmptyView());

        return emptyView;
    }

    @Override
    public void reload() {
        // Sends Filter(null), unlike the true/false values that the bottom-bar toggle sends.
        FilteredRequest filteredRequest = new FilteredRequest(sourceId, objectTypes, new Filter(null));
        requestMatches(filteredRequest);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void register() {
        // While registered, the two @Subscribe handlers below reload on attendee login and on
        // attendee database readiness events.
        BusProvider.register(this);
    }

    @Override
    public void unregister() {
        BusProvider.unregister(this);
    }

    @Override
    public void release() {
        // Disposes pending fetch, group-building and hide-observer subscriptions before releasing
        // the hide controller.
        disposables.clear();
        hideController.release();
        rowFactory = null;
    }

    @Override
    public boolean shouldShowHeader() {
        return false;
    }

    @Override
    public void bindTo(ViewGroup holder) {
        // The header factory may return null, in which case nothing is added to the holder.
        View header = screenComponent.getHeaderFactory().createHeader(sourceId, objectTypes, holder);
        if (header != null) {
            holder.addView(header);
        }
    }

    /**
     * Builds the empty-state content from login state and object types; whether a click handler is
     * set here decides whether showEmptyView shows the action button.
     */
    protected DefaultEmptyView buildEmptyView() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        boolean showAddTagsButton = Product.getInstance().getAppComponent(
                RecommendationsAppComponent.class).getRecommendationsConfig()
                .shouldShowEmptyViewAddTagsButton();

        boolean hasAttendee = false;
        // hasAttendee becomes true on the first object type whose type string equals "a"; with no
        // object types it stays false.
        for (ObjectTypeDTO objectTypeDTO : objectTypes) {
            String type = objectTypeDTO.getType();
            if (type.equals("a")) {
                hasAttendee = true;
                break;
            }
        }

        DefaultEmptyView.Builder builder = new DefaultEmptyView.Builder(semantics);
        builder.setAttendeeApi(attendeeApi);
        builder.setWithList(hasAttendee);
        builder.setRestricted(Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list));

        // The checks run in order, so at most one handler is set: login when logged out, sign-in
        // when a prompt is required, otherwise the add-tags navigation, which also needs
        // hasAttendee, a database attendee and the config flag. If none applies, no handler is
        // set.
        if (!attendeeApi.isLoggedIn()) {
            builder.setOnClick(this::onLoginClick);
        } else if (attendeeApi.requiresLoginPrompt()) {
            builder.setOnClick(this::onSignInClick);
        } else if (hasAttendee && attendeeApi.hasDatabaseAttendee()) {
            // Show the "add tags" button
            if (showAddTagsButton) {
                builder.setOnClick(v -> {
                    Nav nav = new Nav("/tags_selection");
                    // The tags-selection nav carries the attendee id as its serial string.
                    nav.setSerial("" + AttendeeApi.getInstance().getAttendeeId());
                    ReplaceInfoUtil.openNav(nav);
                });
            }
        }

        return builder.build();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin attendeeLogin) {
        reload();
    }

    /**
     * Otto dispatches by parameter type, so this method of the same name handles database-ready
     * events apart from the login events above.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeDbReady attendeeDbReady) {
        reload();
    }

    protected void showEmptyView(DefaultEmptyView emptyView) {
        // The parameter is the content model, while this.emptyView is the state-switching wrapper;
        // only style 0 fills the title, message, image and button found in createView.
        if (emptyView.getStyle() == 0) {
            emptyTitle.setText(emptyView.getTitle());
            emptyTitle.setVisibility(View.VISIBLE);
            emptyMessage.setText(emptyView.getDescription());
            emptyMessage.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(emptyView.getIcon());
            emptyImageView.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = emptyView.getClickListener();
            // The action button appears only when buildEmptyView chose a click handler; otherwise
            // it is hidden.
            if (onClickListener != null) {
                emptyButton.setText(emptyView.getButtonText());
                emptyButton.setOnClickListener(onClickListener);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }

        // Any style switches the wrapper and hides the list view when one is set.
        this.emptyView.setState(emptyView.getStyle());
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * @return layout manager
     */
    protected MatchesLayoutManager createLayoutManager(MatchViewModelFactory factory,
                                                       List<ObjectTypeDTO> objectTypes,
                                                       List<String> filterNames,
                                                       boolean grouped) {
        // Protected so subclasses can supply another layout manager; grouped is the constructor's
        // isTablet value.
        return new MatchesLayoutManager(factory, objectTypes, filterNames, grouped);
    }

    /**
     * @return view factory
     */
    protected MatchViewFactory createViewFactory(final Activity activity, final Nav nav,
                                                 final String sourceId,
                                                 List<ObjectTypeDTO> objectTypes) {
        return new MatchViewFactory(activity, nav, sourceId, objectTypes);
    }

    /**
     * @param factory view factory
     * @param grouped group by match type
     * @return row factory
     */
    protected MatchRowFactory createRowFactory(MatchViewFactory factory, boolean grouped) {
        // grouped is the tablet flag, which requestMatches later updates through setLarge.
        return new MatchRowFactory(factory, grouped);
    }
}
