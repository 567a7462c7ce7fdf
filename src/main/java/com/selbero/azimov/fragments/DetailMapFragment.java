package com.selbero.azimov.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Map fragment used for details screen. Has light integration with venue model.
 *
 */
public class DetailMapFragment extends BasicMapFragment {

  /**
   * Map clicks go to this listener, whose body is empty.
   */
  private final GoogleMap.OnMapClickListener mapClickListener =
    latLng -> {
      // currently disabled.
    };

  /**
   * Map data ready listener
   */
  protected OnMapDataReadyListener mapDataListener =
    new OnMapDataReadyListener() {

      // Holds one marker per venue id. The listener is a field created at construction, so it
      // exists before createMapController receives it.
      private final Map<Long, Marker> markers = new HashMap<>();

      @Override
      public void onMarkerReady(MarkerOptions options, long venueId) {
        getMapAsync(googleMap -> addMarkerToMap(options, venueId, googleMap));
      }

      @Override
      public void onDataReady() {
        moveCameraToVenueAsync();

        // marker click listener
        getMapAsync(googleMap -> setMarkerClickListener(googleMap));
      }

      /**
       * Sets the click listener
       *
       * @param googleMap {@link GoogleMap}
       */
      private void setMarkerClickListener(GoogleMap googleMap) {
        googleMap.setOnInfoWindowClickListener(marker -> {
          handleMarkerClick(marker);
        });
      }

      /**
       * Adds a marker to the map
       *
       * @param options  {@link MarkerOptions}
       * @param venueId  {@link Long}
       * @param googleMap {@link GoogleMap}
       */
      private void addMarkerToMap(
        MarkerOptions options, long venueId, GoogleMap googleMap) {

        // add marker
        Marker marker = googleMap.addMarker(options);
        // put returns any marker previously stored for this venue id. The newest marker replaces
        // it in the map.
        Marker oldMarker = markers.put(venueId, marker);

        // destroy old marker
        if (oldMarker != null) {
          oldMarker.remove();
        }
      }

      /**
       * Handles a marker click
       *
       * @param marker {@link Marker}
       */
      private void handleMarkerClick(Marker marker) {
        // direct match
        for (Map.Entry<Long, Marker> entry: markers.entrySet()) {
          // Every stored marker is compared. A click on a marker that is not in the map opens
          // nothing.
          if (marker.equals(entry.getValue())) {
            // open the respective venue
            ReplaceInfoUtil.navigateObject(new Venue(entry.getKey()));
          }
        }
      }

    };

  /**
   * Sets the controller
   *
   * @param googleMap {@link GoogleMap}
   */
  private void setupMapController(final GoogleMap googleMap) {
    // get the activity
    FragmentActivity a = getActivity();
    // Without an activity, the controller gets neither the activity nor the map.
    if (a != null) {
      // set map click listener
      googleMap.setOnMapClickListener(mapClickListener);

      // set into controller
      mapController.initLoaders(a);
      mapController.onMapReady(googleMap);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // super.onActivityCreated has already created mapController, so it is non-null when this callback runs.
    super.onActivityCreated(savedInstanceState);

    // setup controller
    getMapAsync(googleMap -> setupMapController(googleMap));
  }

  @Override
  public boolean onBackPressed() {
    // The slave side is set by a "side" argument of "slave". There the back press is consumed
    // after the call on the activity's fragment manager.
    if (isSlaveSide()) {
      FragmentManager fm =
        getActivity().getSupportFragmentManager();
      fm.popBackStackImmediate();
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  protected MapController createMapController() {
    // venue comes from the arguments, which are loaded before this is called, and it may be null.
    return new DetailMapController(venue, mapDataListener);
  }

  /**
   * Returns true if the fragment is a slave fragment
   *
   * @return boolean
   */
  protected final boolean isSlaveSide() {
    Bundle b = getArguments();
    return (b != null && "slave".equals(
      b.getString("side")));
  }

}
