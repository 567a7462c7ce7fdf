package com.selbero.azimov.controllers;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.view.DrawerMenuItemPresenter;
import com.pritelor.core.navigation.view.DrawerMenuView;
import com.pritelor.multievent.data.EventDTO;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Controls the menu navigation.
 *
 */
public class DrawerControllerImpl implements DrawerController {

	/**
	 * Toggle for the drawer layout
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * activity
	 */
	private final DualPanelActivity activity;

	/**
	 * drawer
	 */
	private final DrawerLayout drawerLayout;

	/**
	 * menu container
	 */
	private final ViewGroup menuContainer;

	/**
	 * Drawer view
	 */
	private final DrawerMenuView drawerMenuView;

	/**
	 * View controller
	 */
	private final DrawerMenuItemPresenter menuPresenter;

	/**
	 * This is set only through setOnCloseListener. onDrawerClosed and toggleDrawer call it without
	 * a null check, so it must be set before either runs.
	 */
	private DrawerController.OnCloseListener closeListener;

	/**
	 * Create the drawer controller
	 * 
	 * @param activity
	 */
	@SuppressWarnings("ConstantConditions")
    public DrawerControllerImpl(DualPanelActivity activity) {
		// assign variables
		this.activity = activity;
		// The activity's content view must already be set, because every view here is looked up on
		// it.
		drawerLayout = activity.findViewById(R.id.drawer_layout);
		ActionBar actBar = activity.getSupportActionBar();
		if(actBar != null) {
			actBar.setDisplayHomeAsUpEnabled(true);
			actBar.setHomeButtonEnabled(true);
		}
		drawerLayout.addDrawerListener(drawerToggle);
		menuContainer = activity.findViewById(R.id.left_drawer);
		// setup drawer and its title text
		Nav menuNav = activity.getReplaceInfo() != null ? activity.getReplaceInfo().getNav() : null;
		// The same navigation component is shared by the menu view and its presenter.
		NavigationComponent navigationComponent = Product.getInstance().getAppComponent(NavigationComponent.class);
		drawerMenuView = new DrawerMenuView(navigationComponent, activity, menuContainer);
		//noinspection ConstantConditions
		menuPresenter = new DrawerMenuItemPresenter(navigationComponent, menuNav);
		// The view is attached before refreshDrawerContent, which builds the items through the
		// presenter.
		menuPresenter.attachView(drawerMenuView);

		// This posts an END close request before this controller registers on the bus. Even after
		// registration, its own handler ignores END, so only other subscribers act on it.
		requestDrawerClose();

		// register the bus
		BusProvider.register(this);
		// setup the toggle
		setupDrawerToggle();
		// refresh the drawer content
		refreshDrawerContent();
		// setup background image
		setupDrawerBackground();
		// setup the custom view
		setupActionBarCustomView(actBar);

		// now setup the search
		setupSearchButton();

		// sync the drawer state once laid out
		drawerLayout.post(this::syncDrawerState);

		// setup the logo
		setupLogo();

	}

	/**
	 * Setup the event guide item
	 */
	private void setupEventGuideItem(int defaultColor) {
		// setup the event guide
		View eventGuide = activity.findViewById(R.id.r5);
		// check if the event guide is shown
		if(CONFIG.isMultiEventApp()) {
			// show the event guide
			eventGuide.setVisibility(View.VISIBLE);
			eventGuide.setOnClickListener(v -> {
				// Tapping the event guide row navigates to "/event_guide" rather than toggling the
				// drawer.
				ReplaceInfoUtil.openNav(new Nav("/event_guide"));
			});
			// setup the image
			Drawable other = Theme.getDrawableById(activity, R.drawable.U0);
			//noinspection ConstantConditions
			((ImageView) eventGuide.findViewById(R.id.m4)).setImageDrawable(other);

			((TextView) eventGuide.findViewById(R.id.n4)).setTextColor(defaultColor);

			View divider = eventGuide.findViewById(R.id.F0);

			Theme.DrawableBuilder separatorBuilder = Theme.DrawableBuilder.create(activity);
			separatorBuilder.setResource(R.color.z0);
			//noinspection ConstantConditions
			Reflect.setBackground(divider, separatorBuilder.build());

			Theme.DrawableBuilder iconBuilder = Theme.DrawableBuilder.create(activity);
			iconBuilder.setResource(R.drawable.f1);
			Drawable iconFallBack = iconBuilder.build();
			ImageView pictureView = eventGuide.findViewById(R.id.o4);

			EventDTO event = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEvent();
			// The thumbnail loads only when there is a current event and the config flag is on.
			// The fallback icon is its placeholder. Otherwise the view is GONE, so it takes no
			// space.
			if(event != null && CONFIG.isShowSideMenuPidIcon()) {
				ImageUtil.PopulateImageView pi = ImageUtil.PopulateImageView.ofUrl(pictureView, event.getThumbImage());
				//noinspection deprecation
				pi.setPlaceholder(iconFallBack);
				pi.start();

			} else {
				pictureView.setVisibility(View.GONE);
			}

			// set the header text
			//noinspection ConstantConditions
			((TextView) eventGuide.findViewById(R.id.n4)).setText(
					INFO.getAppName());

			Theme.DrawableBuilder rowBuilder = Theme.DrawableBuilder.create(activity);
			rowBuilder.addKey("menudrawer_pid_bg");
			rowBuilder.setResource(R.color.D0);
			Reflect.setBackground(eventGuide, rowBuilder.build());
		}
	}

	/**
	 * Setup the search button. Enable clicks.
	 */
	private void setupSearchButton() {
		// The search button is optional on two counts: it needs the config flag, and a layout
		// without the view is tolerated.
		if(CONFIG.isShowSideMenuSearch()) {
			ImageView iv = activity.findViewById(R.id.g3);
			if(iv != null) {
				// add the background
				Drawable bg = Theme.getDrawable("side_menu_search", true);
				// If the theme has no "side_menu_search" drawable, the layout's own image is kept.
				if(bg != null) {
					iv.setImageDrawable(bg);
				}
				iv.setVisibility(View.VISIBLE);
				// set the on click listener
				iv.setOnClickListener(v -> {
					ReplaceInfoUtil.openNav(new Nav("/search"));
				});
			}
		}
	}

	/**
	 * Apply the lock mode of a request
	 * 
	 * @param req
	 */
	private void applyDrawerRequest(DrawerOpenRequest req){
		// The request picks only between unlocked and locked-closed. No request leaves the drawer
		// locked open.
		if(req.unlock){
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, req.gravity);
		} else{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, req.gravity);
		}

	}

	/**
	 * Sync the drawer state
	 */
	private void syncDrawerState(){
		// This runs once after layout, so the action bar matches a drawer that is already open
		// when the controller is created.
		if(isDrawerOpen(Gravity.START)){
			onDrawerOpened();
		}
	}

	/**
	 * On drawer closed
	 */
	private void onDrawerClosed(){
		ActionBar actBar = getActionBar();
		if(actBar == null){
			// Without an action bar, nothing is restyled and the close listener is not notified
			// either.
			return;
		}

		// closed version
		Theme.DrawableBuilder bgBuilder = Theme.DrawableBuilder.create(activity.getApplicationContext());
		bgBuilder.setResource(R.drawable.c);
		actBar.setBackgroundDrawable(bgBuilder.build());
		// set the icon back
		activity.setActionBarLogo(R.drawable.a);
		activity.supportInvalidateOptionsMenu();
		// sync nav
		actBar.setDisplayShowTitleEnabled(true);
		actBar.setDisplayShowCustomEnabled(false);
		// notify the listener
		closeListener.onClose();
	}

	/**
	 * On drawer opened
	 */
	private void onDrawerOpened(){
		// close the end drawer when it is open alongside the start drawer
		int requestedSide = Gravity.START;
		// Only the END side is ever closed here, and only while START is open. When START is
		// closed, requestedSide stays START and the check below does nothing.
		if(isDrawerOpen(Gravity.START)) {
			requestedSide = Gravity.END;
		}
		// shut the request side if open
		if(isDrawerOpen(requestedSide)){
			// close the drawer
			drawerLayout.closeDrawer(requestedSide);
		}
		// setup the action bar
		ActionBar actBar = getActionBar();
		if(actBar != null){
			// set the open background
			Drawable bg = Theme.DrawableBuilder.forKey("actionbar_open_bg").build();
			if(bg != null){
				actBar.setBackgroundDrawable(bg);
			}
			// get the logo
			Drawable backDr = Theme.getDrawable("actionbar_open_logo", true);
			if(backDr == null){
				// If the theme has no open logo, the drawable used as the closed-state logo is
				// used instead.
				backDr = ContextCompat.getDrawable(activity, R.drawable.a);
			}
			// set the up button
			actBar.setDisplayShowCustomEnabled(true);
			// disable the icon
			actBar.setDisplayShowTitleEnabled(false);
			// try getting the image view
			ImageView bImage = actBar.getCustomView().findViewById(R.id.P2);
			// recreate the custom view if it is missing
			if(bImage == null){
				// The custom view is inflated again and P2 is looked up a second time, which
				// relies on layout b containing P2.
				setupActionBarCustomView(actBar);
				bImage = actBar.getCustomView().findViewById(R.id.P2);
			}
			// set the drawable
			//noinspection ConstantConditions
			bImage.setImageDrawable(backDr);
		}
		// invalidate the items
		activity.supportInvalidateOptionsMenu();
	}

	/**
	 * Refresh the menu items
	 */
	private void refreshDrawerContent(){
		// setup the event guide
		setupEventGuideItem(Theme.getColor(activity, R.color.E0));
		// build the items
		menuPresenter.initDrawerItems();
	}

	/**
	 * Setup the custom action bar view
	 * 
	 * @param actionBar
	 */
	private void setupActionBarCustomView(ActionBar actionBar) {
		if(actionBar != null) {
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.START);
			// set the view
			actionBar.setCustomView(LayoutInflater.from(activity).inflate(R.layout.b, null), params);
		}
	}

	/**
	 * Setup the drawer background image
	 */
	private void setupDrawerBackground() {
		// get the drawables
		Theme.DrawableBuilder leftBuilder = Theme.DrawableBuilder.create(Controller.getAppContext());
		leftBuilder.setResource(R.color.y0);
		Drawable left = leftBuilder.build();
		Reflect.setBackground(menuContainer, left);
	}

	/**
	 * make a request to close the drawer
	 */
	private void requestDrawerClose() {
		// The request targets END, so this controller's own onDrawerOpenRequest ignores it.
		BusProvider.post(new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.close));
	}

	/**
	 * Show the side menu ad image if configured
	 */
	private void setupLogo() {
		if(CONFIG.hasSideMenuAd()) {
			ImageView iv = activity.findViewById(R.id.L2);
			if(iv != null) {
				iv.setImageResource(R.drawable.y1);
				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Get the action bar
	 * @return the support action bar
	 */
	private ActionBar getActionBar() {
			return activity.getSupportActionBar();
	}

	/**
	 * Handle the drawerRequest
	 * 
	 * @param evt
	 */
	private void handleDrawerOpenRequest(DrawerOpenRequest evt){
		// Any request type other than open or toggle closes the drawer. Toggle closes when the
		// same check isDrawerOpen uses reports the side open.
		boolean close = true;
		// determine whether to close the drawer
		switch(evt.requestType){
			case open:
				close = false;
				break;
			case toggle:
				 close = drawerLayout.isDrawerOpen(evt.gravity);
		}

		// toggle the drawer
		if(close){
			drawerLayout.closeDrawer(evt.gravity);
		} else{
			drawerLayout.openDrawer(evt.gravity);
		}

		// apply the lock mode afterwards
		drawerLayout.post( () -> applyDrawerRequest(evt));
	}

	/**
	 * Setup the drawer toggle
	 */
	@SuppressWarnings("ConstantConditions")
    private void setupDrawerToggle() {
		// replace the toggle with our icon
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.f7,
				R.string.e2){

			/**
			 * Sync nav bar on open
			 * @param drawerView
			 */
			@Override
			public void onDrawerOpened(View drawerView){
				// The superclass runs first so the toggle's own state is updated before the action
				// bar is restyled.
				super.onDrawerOpened(drawerView);
				DrawerControllerImpl.this.onDrawerOpened();
			}

			@Override
			public void onDrawerClosed(View drawerView){
				super.onDrawerClosed(drawerView);
				DrawerControllerImpl.this.onDrawerClosed();
			}

			/**
			 * Hide the keyboard when the toggle handles the item
			 * @param item
			 * @return whether the toggle handled the item
			 */
			@Override
			public boolean onOptionsItemSelected(MenuItem item){
				boolean retVal = super.onOptionsItemSelected(item);
				// The keyboard is hidden only when the toggle consumed the item.
				if(retVal) {
					// hide the keyboard
					Util.hideKeyboard(activity, menuContainer);
				}
				return retVal;
			}
		};
		// add drawer
		drawerLayout.addDrawerListener(drawerToggle);
	}

	/********************************************************************************
	 * Public methods
	 ********************************************************************************/

	/**
	 * Restore the drawer after a reset
	 */
	@Override
	public void restoreDrawer() {
		// This undoes resetDrawer: it re-adds the toggle and reattaches the menu view, and only
		// then rebuilds the content.
		drawerLayout.addDrawerListener(drawerToggle);
		menuPresenter.attachView(drawerMenuView);
		refreshDrawerContent();
	}

	@Override
	public boolean isDrawerOpen(int drawerGravity)	{
		return drawerLayout.isDrawerOpen(drawerGravity);
	}
	
	@Override
	public void refreshMenu() {
		// Refreshing the menu only detaches the view. Items come back through restoreDrawer.
		drawerMenuView.onDetach();
	}
	
	@Override
	public boolean handleBackPress(){
		// START is checked before END, so a single back press closes at most one side.
		if(drawerLayout.isDrawerVisible(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		} else if(drawerLayout.isDrawerVisible(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
			return true;

		} else {
			return false;
		}
	}

	/**
	 * On start
	 */
	@Override
	public void onStart() {
		// register the bus
		BusProvider.register(this);
	}

	@Override
	public void resetDrawer() {
		// close the drawer
		drawerLayout.closeDrawer(Gravity.START);
		// remove the menu views
		menuPresenter.detachView();
		// remove the drawer listener
		drawerLayout.removeDrawerListener(drawerToggle);
	}

	/**
	 * On stop
	 */
	@Override
	public void onStop() {
		// un register the bus
		BusProvider.unregister(this);
	}

	/********************************************************************************
	 * Overrides
	 ********************************************************************************/

	@Override
	public boolean onMenuItemSelected(MenuItem item){
		if(drawerToggle.onOptionsItemSelected(item)){
			// After the toggle handles the item, an END close request is also posted for other
			// subscribers.
			requestDrawerClose();
			return true;
		}
		return false;
	}

	@Override
	public void setOnCloseListener(OnCloseListener closeListener){
		this.closeListener = closeListener;
	}

	/**
	 * Pass through to the drawer toggle
	 */
	@Override
	public void onConfigurationChanged(Configuration config){
		drawerToggle.onConfigurationChanged(config);
	}

	/********************************************************************************
	 * Handlers
	 ********************************************************************************/

	/**
	 * Handle a drawer open request
	 * 
	 * @param evt
	 */
	@Subscribe
	public void onDrawerOpenRequest(DrawerOpenRequest evt){
		// ignore the end or right side
		if(evt.gravity == Gravity.END || evt.gravity == Gravity.RIGHT) {
			// Both END and RIGHT are checked, because their Gravity values differ. Only start-side
			// requests are handled here.
			return;

		}
		handleDrawerOpenRequest(evt);
	}

	@Override
	public void syncDrawerToggle() {
		drawerToggle.syncState();		
	}

	@Override
	public void toggleDrawer() {
		// This only ever closes START. When START is not open, the listener is notified and the
		// drawer is not opened.
		if(drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			// notify the listener
			closeListener.onClose();
		}
	}
}
