/*
 * Shows a Google map of the item's venue together with a venue row, or a "No map" placeholder when
 * Play services or OpenGL ES 2 are missing. createView builds the placeholder first, then the map
 * view, and then a DetailMapController whose loaders report markers and a camera centre back
 * through mapDataListener. Markers are kept by venue serial so that a tapped marker can be turned
 * back into a Venue. For events, a background scan of the agenda hides the section once a second
 * venue turns up. The host must forward its lifecycle calls, which only reach the map after the
 * map view exists.
 */
package com.selbero.azimov.pojo.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CustomInfoWindowAdapter;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link DetailsSection} for a Google map section, Google Play services are required
 */
public class MapSection extends DetailsSectionImpl implements LifeCycleObserver {

  /**
   * The event venue
   */
  private Venue venue;
  /**
   * Map view instance
   */
  private MapView mapView;
  /**
   * The placeholder instance
   */
  private TextView placeholderView;
  /**
   * Created in createView only when a map is built; it supplies the camera centre and zoom and is
   * handed the map once the camera has moved.
   */
  private DetailMapController mapController;
  /**
   * The map markers for the venues in the schedule
   */
  @SuppressLint("UseSparseArrays")
  private Map<Long, Marker> markers = new HashMap<>();
  /**
   * Set to false if the event's agenda uses more than one venue. Only checked for events
   */
  private volatile boolean sameVenue = true;
  /**
   * Section settings parsed from the cursor; null when the column is empty or is not valid JSON.
   */
  private JSONObject config;

  public MapSection(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
    this.venue = DataObjectUtil.toVenue(dataObject);

    // Column 4 of the section cursor holds the JSON settings that moveCamera reads its zoom keys
    // from.
    String cfg = dataCursor.getString(4);

    if (!TextUtils.isEmpty(cfg)) {
      try {
        this.config = new JSONObject(cfg);
      } catch (JSONException e) {
        // no-op
      }
    }
  }

  /**
   * Receives results from mapController's loaders; markers are moved to the main thread before
   * they touch the map.
   */
  private OnMapDataReadyListener mapDataListener = new OnMapDataReadyListener() {
    @Override
    public void onMarkerReady(final MarkerOptions options, final long venueSerial) {
      Util.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          postAddMarker(options, venueSerial);
        }
      });
    }

    @Override
    public void onDataReady() {
      updateCamera();
    }

    /**
     * Runs on the main thread
     */
    private void postAddMarker(final MarkerOptions options, final long venueSerial) {
      mapView.getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          addMarker(options, venueSerial, googleMap);
        }
      });
    }

    private void addMarker(MarkerOptions options, long venueSerial, GoogleMap googleMap) {
      Marker m = googleMap.addMarker(options);
      // Keeps one marker per venue serial: a second marker for the same serial replaces the first,
      // and the old one is removed from the map.
      Marker old = markers.put(venueSerial, m);

      if (old != null) {
        old.remove();
      }
    }
  };

  private GoogleMap.OnMapClickListener createClickListener() {
    return new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        onMapClicked(latLng);
      }
    };
  }

  private void setupMap() {
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        configureMap(googleMap);
      }
    });
  }

  private View getPlaceholder() {
    return this.placeholderView;
  }

  @SuppressLint("SetTextI18n")
  private void createPlaceholder() {
    // Created on every createView call, because both the Play-services-missing path and the OpenGL
    // fallback in createMapView return this view.
    this.placeholderView = new TextView(getContext());
    this.placeholderView.setText("No map");

    // events only show the map when their whole agenda is at one venue
    if (isType(DetailsType.EVENT)) {
      Event event = ((Event) dataObject);
      FragmentActivity activity = getActivity();
      // With no activity there is no loader; checkVenues then returns at once and sameVenue stays
      // true.
      final SqlCursorLoader loader = activity == null ? null : event.getAgendaLoader(activity);
      Runnable r = new Runnable() {
        @Override
        public void run() {
          checkVenues(loader);
        }
      };
      // The agenda query runs off the main thread because loadInBackground blocks.
      ThreadManager.getBackground().execute(r);
    }
  }

  private void setMarkerClickListener(GoogleMap map) {
    map.setOnInfoWindowClickListener(marker -> onMarkerClicked(marker));
  }

  /**
   * Scans agenda rows until a second distinct venue serial appears. Example: serials 5, 5, 7 set
   * sameVenue to false on the third row and end the loop, and getStatus then reports HIDDEN. A
   * serial of 0 counts as "no venue seen yet".
   */
  private void checkVenues(SqlCursorLoader loader) {
    if (loader == null) {
      return;
    }

    Cursor c = loader.loadInBackground();
    long venue = 0L;

    while (c != null && c.moveToNext() && this.sameVenue) {
      final String column = "venue.serial";
      int index = Event.getProjection().indexOf(column);
      long v = c.getLong(index);
      if (venue == 0L) {
        venue = v;
      } else if (venue != v) {
        this.sameVenue = false;
      }
    }

    DatabaseUtil.closeQuietly(c);

    // update visibility check
    Util.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        updateVisibility();
      }
    });
  }

  /**
   * Index items open a Nav built from the venue, while every other type navigates to the venue
   * object itself.
   */
  private void onDirectionsClicked(View v) {
    if (dataObject instanceof Index) {
      Nav nav = new Nav(venue);
      ReplaceInfoUtil.openNav(nav);
    } else {
      ReplaceInfoUtil.navigateObject(venue);
    }
  }

  /**
   * Markers carry no serial, so the tapped marker is matched by equality against the stored map to
   * recover the venue serial.
   */
  private void onMarkerClicked(final Marker marker) {
    for (Map.Entry<Long, Marker> entry : markers.entrySet()) {
      if (marker.equals(entry.getValue())) {
        final Venue v = new Venue(entry.getKey());

        mapView.post(new Runnable() {
          @Override
          public void run() {
            ReplaceInfoUtil.navigateObject(v);
          }
        });
      }
    }
  }

  private void moveCamera(LatLng latLng, GoogleMap map) {
    float zoom = mapController.getZoom();

    // the section config may override the zoom level
    if (config != null) {
      // Zoom precedence is android_map_zoom_level, then map_zoom_level, then the controller's
      // zoom. Example: {"map_zoom_level":12} with a controller zoom of 15 gives 12. When config
      // exists but has neither key, a zoom of 14.5 is cut to 14 by the int cast.
      zoom = (float) (config.optInt(
          "android_map_zoom_level",
          config.optInt("map_zoom_level", (int) zoom)));
    }

    map.moveCamera(
        CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    mapController.onMapReady(map);
  }

  private void onMapClicked(LatLng latLng) {
    Nav nav = new Nav("/internal_map_detail");
    // Opens the internal map detail screen, passing the venue serial as a string.
    nav.setSerial("" + this.venue.getSerial());
    ReplaceInfoUtil.dispatchNav(nav, true);
  }

  private void configureMap(GoogleMap map) {
    UiSettings settings = map.getUiSettings();
    settings.setCompassEnabled(false);
    settings.setMyLocationButtonEnabled(false);

    map.setOnMapClickListener(createClickListener());
    map.setInfoWindowAdapter(new CustomInfoWindowAdapter(mapView));
  }

  private boolean isMapDisabled() {
    return !Util.isGooglePlayServicesAvailable(getContext());
  }

  public void updateCamera() {
    if (mapView != null) {
      final LatLng latLng = mapController.getCenter();

      // Without a centre from the controller, the camera is left where it is.
      if (latLng != null) {
        mapView.getMapAsync(new OnMapReadyCallback() {
          @Override
          public void onMapReady(GoogleMap googleMap) {
            moveCamera(latLng, googleMap);
          }
        });
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    if (mapView != null) {
      mapView.onCreate(bundle);
    }
  }

  @Override
  protected View createView(ViewGroup container) {
    // Must run before the early returns, because the disabled-map path returns the placeholder
    // built here.
    createPlaceholder();

    FragmentActivity activity = getActivity();
    if (activity == null) {
      // With no activity, an empty view stands in for the section.
      return new View(context);
    }

    if (isMapDisabled()) {
      return getPlaceholder();
    }

    // init map
    View map = createMapView(activity, container);
    setupMap();
    mapController = new DetailMapController(venue, mapDataListener);
    mapController.initLoaders(activity);

    // add venue details
    if (dataObject instanceof Event || dataObject instanceof Index || dataObject instanceof Venue) {
      LinearLayout venueContainer = new LinearLayout(getContext());
      venueContainer.setOrientation(LinearLayout.VERTICAL);

      // The venue row is built from the venue's name and subtitle; tapping it gives directions
      // unless the page is already about that venue.
      ViewUtil.MakeRowItem mri = ViewUtil.MakeRowItem.create(activity, venue.name());
      mri.setSubtitle(venue.getSubtitle());

      View v = mri.build();

      if (!(dataObject instanceof Venue)) {
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onDirectionsClicked(v);
          }
        });
      }

      // hide the favorite button and the secondary row view
      FavoriteView favoriteView = v.findViewById(R.id.k1);
      if (favoriteView != null) {
        favoriteView.setVisibility(View.GONE);
      }
      View secondaryView = v.findViewById(R.id.F0);
      if (secondaryView != null) {
        secondaryView.setVisibility(View.GONE);
      }

      // reset padding
      v.setPadding(0, 0, 0, 0);

      venueContainer.addView(v);

      // The map is attached only when getLatLng is non-null. Otherwise just the venue row is
      // shown.
      if (venue.getLatLng() != null) {
        venueContainer.addView(map);
      }

      return venueContainer;
    } else {
      return map;
    }
  }

  @Override
  public void onResume() {
    if (mapView != null) {
      mapView.onResume();
    }
  }

  @Override
  public void onDestroy() {
    if (mapView != null) {
      mapView.onDestroy();
    }
  }

  @Override
  public DetailsSection.Status getStatus() {
    // A data object without a venue serial has no map, so the section is reported as NOT_ATTACHED
    // rather than merely hidden.
    if (venue == null || !venue.hasSerial()) {
      return DetailsSection.Status.NOT_ATTACHED;
    }

    DetailsSection.Status s = DetailsSection.Status.VISIBLE;

    if (isType(DetailsType.EVENT)) {
      if (!sameVenue) {
        s = DetailsSection.Status.HIDDEN;
      }
    }

    // For anything other than an Event or Index, a venue without getLatLng hides the section.
    // This matches the attach rule in createView.
    if (!(dataObject instanceof Event) && !(dataObject instanceof Index) && venue.getLatLng() == null) {
      s = DetailsSection.Status.HIDDEN;
    }

    return s;
  }

  protected View createMapView(Activity activity, ViewGroup container) {
    View v = LayoutInflater.from(activity).inflate(R.layout.F, container, false);
    this.mapView = v.findViewById(R.id.a4);

    // Play services are checked again here alongside OpenGL ES 2; if either is missing, the
    // placeholder is returned instead of the inflated map.
    boolean playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

    if (!Util.supportsGlEs2(context) || !playServicesAvailable) {
      return placeholderView;
    }

    MapsInitializer.initialize(activity);

    // The map is created and resumed right away with no saved state, so it starts drawing as soon
    // as the view is attached.
    mapView.onCreate(null);
    mapView.onResume();

    this.mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        // The info window click listener is set once the map is ready; it leads to
        // onMarkerClicked.
        setMarkerClickListener(googleMap);
      }
    });

    return v;
  }

  @Override
  public void onPause() {
    if (mapView != null) {
      mapView.onPause();
    }
  }
}
