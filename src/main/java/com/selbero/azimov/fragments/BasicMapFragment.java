package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

/**
 * Basic fragment implementation
 *
 */
public abstract class BasicMapFragment
  extends SupportMapFragment
  implements AzimovFragment {

  protected Venue venue;
  protected MapController mapController;
  private Nav nav;
  private boolean locationButtonEnabled = true;
  private boolean compassEnabled = true;
  private DangerousPermissionHelper locationPermission =
    new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The venue must be loaded before createMapController, since a subclass may pass it to its
    // controller. It stays null when none is found.
    super.onActivityCreated(savedInstanceState);

    // attempt to load from args
    loadVenueFromArgs();

    // create map controller
    mapController = createMapController();

    // setup map display
    setupMap();
  }

  /**
   * Creates the map controller for this fragment
   *
   * @return {@link MapController}
   */
  protected abstract MapController createMapController();


  /**
   * Setup the map
   */
  @SuppressLint("MissingPermission")
  private void setupMap() {
    // apply settings
    applyLocationButtonSetting();
    // Each setting is applied in its own getMapAsync callback, which runs once the map is ready.
    applyCompassSetting();

    // only with the location permission granted
    if (locationPermission.hasPermission()) {
      // This runs only if fine location is granted at setup time. A later grant does not repeat
      // this call here.
      getMapAsync(googleMap -> googleMap.setMyLocationEnabled(true));
    }
  }

  /**
   * Load the venue from args
   */
  private void loadVenueFromArgs() {
    try {
      // A missing or non-numeric serial is caught and logged, and a serial of zero or less is
      // skipped. In either case venue stays null.
      long serial = Long.valueOf(getNav().getSerial());
      if (serial > 0) {
        this.venue = new Venue(serial);
      }
    } catch (NumberFormatException ex) {
      Log.verbose("BasicMapFragment", "getVenueFromArgs");
    }
  }

  /**
   * Move camera to venue
   *
   * @param googleMap {@link GoogleMap}
   */
  private void moveCameraToVenue(GoogleMap googleMap) {
    LatLng latLng = getVenueLatLng();
    if (latLng != null) {
      // The zoom comes from the controller. Nothing moves when the controller has no LatLng.
      googleMap.moveCamera(
        CameraUpdateFactory.newLatLngZoom(latLng, mapController.getZoom()));
    }
  }

  /**
   * Apply setting
   *
   * @param googleMap {@link GoogleMap}
   */
  private void applyLocationButton(GoogleMap googleMap) {
    googleMap.getUiSettings().setMyLocationButtonEnabled(
      locationButtonEnabled);
  }

  /**
   * Apply compass settings
   *
   * @param googleMap {@link GoogleMap}
   */
  private void applyCompass(GoogleMap googleMap) {
    googleMap.getUiSettings().setCompassEnabled(compassEnabled);
  }

  /**
   * Applies the location button setting to the map
   */
  private void applyLocationButtonSetting() {
    getMapAsync(googleMap -> applyLocationButton(googleMap));
  }

  /**
   * Applies the compass settings
   */
  private void applyCompassSetting() {
    getMapAsync(googleMap -> applyCompass(googleMap));
  }

  @Override
  public Nav navigation() {
    return getNav();
  }

  @Override
  public CharSequence getTitle() {
    return getNav().getTitle();
  }

  @Override
  public void setPlacement(FragmentPlacement placement) {
  }

  @Override
  public FragmentPlacement getPlacement() {
    // Always reports SLAVE; setPlacement ignores its argument.
    return FragmentPlacement.SLAVE;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Moves the camera to the venue
   */
  public void moveCameraToVenueAsync() {
    getMapAsync(googleMap -> moveCameraToVenue(googleMap));
  }

  /**
   * Latlng of the venue
   *
   * @return {@link LatLng}
   */
  protected LatLng getVenueLatLng() {
    return mapController.getCenter();
  }

  /**
   * Returns the nav object
   *
   * @return {@link Nav}
   */
  public Nav getNav() {
    // The Nav is built once from the "navigation" Uri and cached. While the arguments carry none,
    // every call retries and returns null.
    if (nav == null) {
      Bundle b = getArguments();
      if (b != null) {
        Uri data = b.getParcelable("navigation");
        if (data != null) {
          nav = new Nav(data);
        }
      }
    }
    return nav;
  }

  @Override
  public Context getAppContext() {
    return null;
  }
}
