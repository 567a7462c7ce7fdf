/*
 * Hosts the places map screen: a FrameLayout with a container for the map child fragment (Places_F
 * by default) and a hidden end drawer that holds the venue filter when it is visible. On first
 * creation it applies the region from the nav before the child is created, so the child reads the
 * right serial. Permission results and back presses are passed on to the child. Between onResume
 * and onPause it listens on the bus for end-drawer requests. An optional menu item opens the venue
 * list by posting a ReplaceInfo.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.view.LegacyEndDrawer;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.MapScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

public class Places_GMap_Activity_Fragment extends AzimovFragmentImpl {

  /**
   * Created on first creation or found again after restore; onBackPressed casts it to
   * OnBackPressListener.
   */
  private Fragment mapFragment;
  /**
   * Built in onCreateView and starts hidden; drawer requests and the filter content act on it.
   */
  private LegacyEndDrawer endDrawer;

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first leaves only the items that super and this method add.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
    // add venue list menu button
    if (CONFIG.isShowMapVenueList()) {
      Drawable ic_list = ContextCompat.getDrawable(requireContext(), R.drawable.ic_list);
      Theme.applyTint(getContext(), ic_list, R.color.actionbar_icon);
      // Item order 10 places it among the other action bar items by that value.
      MenuItem listMenu = menu
          .add(
              Menu.NONE,
              R.id.menu_venue_list,
              10,
              SEMANTICS.actionbarVenueListText()
          )
          .setIcon(ic_list)
          .setOnMenuItemClickListener(this::onVenuesMenuClicked);
      if (CONFIG.isActionbarShowVenueListText()) {
        // Shows the label next to the icon when there is room; the else branch shows the icon
        // alone.
        listMenu.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );
      } else {
        listMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    }
  }

  private boolean onVenuesMenuClicked(MenuItem item) {
    openVenueList();
    // Returning true consumes the click.
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The ids let the child fragment manager find the container by R.id.map_container after a
    // restore. The drawer is added after the container, so it is drawn on top of the map.
    FrameLayout layout = new FrameLayout(requireContext());
    layout.setId(R.id.places_root);
    FragmentContainerView container_view = new FragmentContainerView(requireContext());
    container_view.setId(R.id.map_container);
    layout.addView(container_view);

    endDrawer = new LegacyEndDrawer(requireContext());
    endDrawer.setId(R.id.end_drawer);
    endDrawer.setVisibility(View.GONE);
    layout.addView(endDrawer);
    return layout;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the register in onResume.
    BusProvider.unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (this.mapFragment != null) {
      // Passes the result on to the map child when it exists.
      this.mapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public boolean onBackPressed() {
    boolean back = false;
    if (this.mapFragment != null) {
      // A child that does not implement OnBackPressListener throws ClassCastException here. With
      // no child, false is returned.
      back = ((OnBackPressListener) mapFragment).onBackPressed();
    }
    return back;
  }

  @Override
  public void onResume() {
    super.onResume();
    trackMapScreen();

    // Bus events are received from onResume() until onPause() unregisters.
    BusProvider.register(this);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    FragmentManager fragmentManager = getChildFragmentManager();

    // A null bundle means first creation. Otherwise the fragment manager has restored the child
    // and it is looked up by its container id.
    if (savedInstanceState == null) {
      Nav nav = getNav();

      if (nav != null) {
        long mapId = nav.getRegion();
        // A nav region of -1 or below keeps the current serial.
        if (mapId > -1) {
          // Set before the child is created, so Places_F reads this region through
          // getCurrentSerial.
          MapRegion.setCurrentSerial(mapId);
        }
      }

      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      this.mapFragment = createMapChildFragment();
      fragmentTransaction.replace(R.id.map_container, this.mapFragment);
      fragmentTransaction.commit();
    } else {
      this.mapFragment = fragmentManager.findFragmentById(R.id.map_container);
    }

    // Runs on every view creation, restore included, so the drawer gets a new filter fragment each
    // time.
    Fragment venueFilterFragment = createVenueFilterFragment();
    if (venueFilterFragment != null) {
      this.endDrawer.replaceContent(getChildFragmentManager(), venueFilterFragment);
    }
  }

  protected Fragment createMapChildFragment() {
    // The child receives this fragment's arguments bundle unchanged.
    final Bundle bundle = getArguments();
    Fragment fragment = new Places_F();
    fragment.setArguments(bundle);
    return fragment;
  }

  public Fragment createVenueFilterFragment() {
    // Returns null when the filter is not visible, and the drawer then stays empty.
    if (VenueFilter_F.isFilterVisible(Controller.getAppContext())) {
      return new VenueFilter_F();
    }
    return null;
  }

  private void applyDrawerRequest(DrawerOpenRequest.RequestType requestType) {
    LegacyEndDrawer.Request request = null;
    switch (requestType) {
      case open:
        request = LegacyEndDrawer.Request.Open;
        break;
      case close:
        request = LegacyEndDrawer.Request.Close;
        break;
      case toggle:
        request = LegacyEndDrawer.Request.Toggle;
        break;
    }

    // Null here means an enum value that none of the cases handle.
    if (request == null) {
      throw new IllegalStateException("Unexpected value: " + requestType);
    }

    this.endDrawer.handleRequest(request);
  }

  /**
   * DrawerOpenRequest handler for opening/closing the drawer
   */
  @Subscribe
  public void onDrawerOpenRequest(DrawerOpenRequest request) {
    // Only END or RIGHT requests act on this drawer; other gravities are ignored.
    if (request.gravity == Gravity.END || request.gravity == Gravity.RIGHT) {
      applyDrawerRequest(request.requestType);
    }
  }

  protected void openVenueList() {
    // With categories present and the venue list not forced, this goes to "/venue_category";
    // otherwise to "/venues".
    String action = !VenueCategory.isEmpty(getContext()) && !CONFIG.isMapForceVenueList() ? "/venue_category" : "/venues";
    BusProvider.post(new ReplaceInfo(new Nav(action)));
  }

  protected void trackMapScreen() {
    // Tracked on each resume, but only when both nav and context exist.
    if (getNav() != null && getContext() != null) {
      // track map screen
      MapScreenView mapScreenView = new MapScreenView(getNav());
      ScreenViewUtil.trackScreenView(mapScreenView);
    }
  }

}
