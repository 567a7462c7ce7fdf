/*
 * Hosts the schedule screen. It inflates a layout with a pager, tab layout, title, filter tab
 * strip, header and end drawer, then themes the header, title and tabs with colors and dimensions
 * resolved from the theme. Loading data, adding the filter menu item and setting up the pager are
 * left to a ScheduleController, which is created in onCreate, dropped in onDestroyView and rebuilt
 * in onActivityCreated when it is null. While resumed, the fragment listens on the event bus and
 * passes end-side drawer requests to the end drawer. After a placement change, pager setup waits
 * for the tab layout's next layout pass.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.view.LegacyEndDrawer;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ScheduleCategoryController;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.factories.CalendarSelectorViewFactory;
import com.selbero.azimov.fragments.analytics.ScheduleScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Implements ScheduleView so the controller can reach the pager, tabs, title, tab strip and
 * dual-pane flag through the getters below, all of which stay null until bindViews runs.
 */
public  class Schedule_Pager_Fragment extends AzimovFragmentImpl implements ScheduleView {

    // region fields

    // the tab strip
    private FilterTabStrip tabStrip;

    // the tab layout
    private TabLayout tabLayout;

    // the title text view
    private TextView titleView;

    // the schedule controller
    private ScheduleController scheduleController;

    // the view pager
    private ViewPager viewPager;

    // whether we have dual pane
    private boolean dualPane;

    // the header view
    private View headerView;

    /**
     * Bound from R.id.end_drawer; onActivityCreated gives it a new filter fragment as content, and
     * bus requests are forwarded to it as Open, Close or Toggle.
     */
    private LegacyEndDrawer endDrawer;

    // endregion

    // region theming
    private Drawable createIndicatorDrawable() {
        // A StateListDrawable uses the first state set that matches, so the pressed entry must
        // come before the empty catch-all set; in the other order, pressed would never show.
        // Either color may resolve to null, and its state is then skipped, so if both are null the
        // drawable has no states at all.
        StateListDrawable drawable = new StateListDrawable();

        Theme.GetColor pressedColor = Theme.GetColor.create(getContext());
        pressedColor.setResource(R.color.schedule_title_pressed_background);
        Integer color = pressedColor.resolve();
        if (color != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        }

        Theme.GetColor defaultColor = Theme.GetColor.create(getContext());
        defaultColor.setResource(R.color.schedule_title_background);
        color = defaultColor.resolve();
        if (color != null) {
            drawable.addState(new int[]{}, new ColorDrawable(color));
        }

        return drawable;
    }

    /**
     * Creates the color state list for the title text
     */
    private ColorStateList createTextColorList() {
        Theme.GetColor checkedColor = Theme.GetColor.create(getContext());
        checkedColor.setResource(R.color.schedule_title_checked_text);
        // The text colors use resolveOrThrow rather than the nullable resolve used for the
        // backgrounds, so there is no skip-if-missing path here: all three values are needed to
        // build the list.
        int checked = checkedColor.resolveOrThrow();

        Theme.GetColor pressedColor = Theme.GetColor.create(getContext());
        pressedColor.setResource(R.color.schedule_title_pressed_text);
        int pressed = pressedColor.resolveOrThrow();

        Theme.GetColor defaultColor = Theme.GetColor.create(getContext());
        defaultColor.setResource(R.color.schedule_title_text);
        int normal = defaultColor.resolveOrThrow();

        // Entries are matched in order: a title that is both checked and pressed shows the checked
        // color, and the empty set at the end is the default for every other state.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{checked, pressed, normal,});
    }

    // endregion

    // region initialization

    /**
     * Creates the schedule controller
     */
    private ScheduleController createController() {
        // Only an exact match on "/schedule_with_categories" selects the category controller; any
        // other path, including one with a trailing slash, gets the plain ScheduleController.
        if (getNav().getPath().equals("/schedule_with_categories")) {
            return new ScheduleCategoryController(this, getNav());
        } else {
            return new ScheduleController(this, getNav());
        }
    }

    private void handleDrawerRequest(DrawerOpenRequest.RequestType type) {
        LegacyEndDrawer.Request request;
        switch (type) {
            case close:
                request = LegacyEndDrawer.Request.Close;
                break;
            case open:
                request = LegacyEndDrawer.Request.Open;
                break;
            case toggle:
                request = LegacyEndDrawer.Request.Toggle;
                break;
            default:
                // Covers any enum constant other than close, open or toggle, so request is never
                // left unassigned.
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // endDrawer is set by bindViews in onActivityCreated; bus requests arrive only between
        // onResume and onPause, which come after that call.
        endDrawer.handleRequest(request);
    }


    // endregion

    // region views

    private void bindViews(View container) {
        // Every lookup runs against the inflated root from onCreateView, so these ids must exist
        // in R.layout.schedule_pager_fragment.
        viewPager = container.findViewById(R.id.schedule_pager);
        tabLayout = container.findViewById(R.id.schedule_tabs);
        titleView = container.findViewById(R.id.schedule_title);
        tabStrip = container.findViewById(R.id.filter_tab_strip);
        headerView = container.findViewById(R.id.schedule_header);
        endDrawer = container.findViewById(R.id.end_drawer);
    }

    private void applyTabColors() {
        Theme.GetColor backgroundColor = Theme.GetColor.create(getContext());
        backgroundColor.setResource(R.color.schedule_tab_background);
        Integer color = backgroundColor.resolve();
        if (color != null) {
            getTabLayout().setBackgroundColor(color);
        }

        Theme.GetColor indicatorColor = Theme.GetColor.create(getContext());
        indicatorColor.setResource(R.color.schedule_tab_indicator);
        color = indicatorColor.resolve();
        if (color != null) {
            getTabLayout().setSelectedTabIndicatorColor(color);
        }

    }

    private void applyTitleStyle() {
        Theme.GetDimension dualPaneValue = Theme.GetDimension.create(getContext());
        dualPaneValue.setResource(R.integer.schedule_dual_pane);
        // dualPane is assigned only here, and applyHeaderTheme calls this method only when the
        // calendar selector is enabled. When it is disabled, isDualPane keeps the field's default
        // of false.
        dualPane = dualPaneValue.resolveInteger().intValue() == 1;

        // Passing a null typeface applies the style integer to the default family; CustomFont then
        // applies its font to the view.
        int styleRes = Theme.getIntResource(R.integer.schedule_title_text_style);
        titleView.setTypeface(null, styleRes);
        CustomFont.getInstance(getContext()).applyToView(titleView);

        Theme.GetDimension padding = Theme.GetDimension.create(getContext());
        padding.setResource(R.dimen.schedule_title_padding);
        int x = padding.resolveInt();
        // Only horizontal padding comes from the theme; top and bottom are set to 0.
        titleView.setPadding(x, 0, x, 0);
        Theme.GetDimension textSize = Theme.GetDimension.create(getContext());
        textSize.setResource(R.dimen.schedule_title_text_size);
        titleView.setTextSize(textSize.resolveFloat().floatValue());

        // apply color states
        titleView.setTextColor(createTextColorList());
        // Both the text colors and the background respond to the pressed state; only the text
        // responds to the checked state.
        Reflect.setBackground(titleView, createIndicatorDrawable());
    }

    /**
     * Applies the theme to the header view
     */
    private void applyHeaderTheme() {
        // The header background is optional, and the tab colors are applied whether or not the
        // title is shown.
        Theme.GetColor headerColor = Theme.GetColor.create(getContext());
        headerColor.setResource(R.color.schedule_header_background);
        Integer color = headerColor.resolve();
        if (color != null) {
            headerView.setBackgroundColor(color);
        }

        // only show the title when the calendar selector is enabled
        if (new CalendarSelectorViewFactory().isEnabled()) {
            // apply the title style
            applyTitleStyle();
        }
        else {
            // remove the title view
            titleView.setVisibility(View.GONE);
        }

        // apply the tab colors
        applyTabColors();
    }

    // endregion

    // region lifecycle


    @Override
    public boolean isDualPane() {
        return dualPane;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views must be bound and themed before super runs, and the drawer content is set
        // before the controller is reloaded.
        View root = requireView();
        // initialize the views
        bindViews(root);

        // apply header theme
        applyHeaderTheme();

        // call parent
        super.onActivityCreated(savedInstanceState);

        // replace the filter fragment
        endDrawer.replaceContent(getChildFragmentManager(), createFilterFragment());

        // The controller is released with the view, so a recreated view needs a new one.
        if (scheduleController == null) {
            // On first creation, the controller built in onCreate is still set and is reused here.
            // Only a view recreated after onDestroyView reaches this branch.
            scheduleController = createController();
            addLifeCycleObserverWithState(scheduleController, savedInstanceState);
        }

        // reload the controller
        scheduleController.reload();
    }

    /**
     * setHasOptionsMenu(true) makes onCreateOptionsMenu run, which is where the controller adds
     * its filter item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call parent
        super.onCreate(savedInstanceState);

        // set has options menu
        setHasOptionsMenu(true);

        // create the controller
        scheduleController = createController();
        addLifeCycleObserverWithState(scheduleController, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The controller is null between onDestroyView and the next onActivityCreated, so the
        // filter item is skipped during that window.
        if (isAdded()) {
            if (scheduleController != null) {
                scheduleController.addFilterMenuItem(menu);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_pager_fragment, container, false);
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * After the controller is nulled, the options-menu and placement handlers skip their
     * controller calls until onActivityCreated creates a new one.
     */
    @Override
    public void onDestroyView() {
        // clear controller
        this.scheduleController = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (scheduleController != null) {
            // Every selected item is handed to the controller, and super's result is returned no
            // matter what the controller did with it.
            scheduleController.onDrawerToggle(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events reach this fragment only while
        // it is resumed; the two calls must stay balanced.
        BusProvider.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // send screen view
        sendScreenView();

        // Registering after sendScreenView means a screen view is sent on every resume, not only
        // the first.
        BusProvider.register(this);
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // endregion

    // region overrides

    @Override
    public LoaderManager getLoaderManager() {
        // Loaders are scoped to the activity's LoaderManager rather than this fragment's own.
        return LoaderManager.getInstance(requireActivity());
    }

    @Override
    public void refreshOptionsMenu() {
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Otto delivers DrawerOpenRequest here while registered. GravityCompat.END and Gravity.RIGHT
     * are separate constants, so requests using either one are handled, and every other gravity is
     * ignored.
     */
    @Subscribe
    public void onDrawerOpenRequest(DrawerOpenRequest request) {
        // only handle end (right) drawer requests
        if ((request.gravity == GravityCompat.END) || (request.gravity == Gravity.RIGHT)) {
            handleDrawerRequest(request.requestType);
        }
    }

    @Override
    public void onPlacementChanged(FragmentPlacement placement) {
        super.onPlacementChanged(placement);

        if (this.scheduleController!=null) {

            // use scrollable tabs
            if (tabLayout != null) {
                // Switches the tabs to scrollable before the listener is added, so the layout pass
                // that follows uses the new mode.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // A one-shot listener removes itself on the first layout change and only then
                // calls setupPager, so the pager is set up after the tab layout has been measured.
                // It reads the scheduleController field at callback time, not at registration.
                final TabLayout.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // only react to the first layout
                        tabLayout.removeOnLayoutChangeListener(this);


                        // setup the pager
                        scheduleController.setupPager();
                    }
                };

                tabLayout.addOnLayoutChangeListener(layoutListener);
            }
        }
    }

    /**
     * Builds a new ScheduleFilter_F each time it is called, with the current nav passed as a Uri
     * under the "navigation" argument key.
     */
    public Fragment createFilterFragment() {
        Fragment fragment = new ScheduleFilter_F();
        Bundle bundle = new Bundle();
        bundle.putParcelable("navigation", getNav().toAndroidUri());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public FilterTabStrip getTabStrip() {
        return tabStrip;
    }

    // endregion

    // region screen view

    protected void sendScreenView() {
        // Skips tracking when there is no nav or the fragment is not attached to a context.
        if ((getNav() != null) && (getContext()!=null)) {
            ScreenViewUtil.trackScreenView(new ScheduleScreenView(getNav()));
        }
    }

    // endregion

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public FragmentPlacement getPlacement() {
        // Always reports MASTER, whatever placement onPlacementChanged receives.
        return FragmentPlacement.MASTER;
    }
}
