/*
 * Shows the venues of the current map region on a map and keeps a subtitle in the top bar with the
 * region name or its tile download and install progress. Venue rows come from a cursor loader
 * whose query uses the camera's zoom and, when configured, the visible bounds. setupMap refreshes
 * the map, then fetches the region record on an IO thread and, back on the main thread, saves its
 * centre and zoom range to preferences and moves the camera there. A tile download listener is
 * attached only between onResume and onPause and writes progress into the same subtitle view. An
 * OnMapRefresh bus event reloads markers when its region matches the current tiles URL.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pritelor.core.model.Product;
import com.pritelor.screen.map.MapComponent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.TopBarUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class Places_F extends MapExtended_F implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Found in onViewCreated; every method that writes the subtitle assumes that has already run.
   */
  private TextView subtitleView;

  /**
   * Subscription from openOnRegion, disposed in onDestroy so a region result arriving later does
   * not move the camera or touch views.
   */
  private Disposable regionLoad;

  private void onSubtitleClicked(View view) {
    showRegionsList();
  }

  @Override
  public boolean usesBusLifecycle() {
    return true;
  }

  @Override
  protected long getCurrentSerial() {
    return MapRegion.getCurrentSerial();
  }

  // Venue loading

  private void loadVenues() {
    // restartLoader rather than initLoader, so each call runs a fresh query with the current
    // camera instead of reusing an earlier cursor; id 1 is the only id onCreateLoader and
    // onLoadFinished act on.
    LoaderManager.getInstance(this).restartLoader(1, null, this);
  }

  private void refreshVenues(String regionName) {
    // The tiles URL passed in is handed to the inherited loadRegion together with the current
    // region serial.
    loadRegion(regionName, MapRegion.getCurrentSerial());
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Any id other than 1 gets this empty loader.
    SqlCursorLoader loader = SqlCursorLoader.createEmpty(requireContext());
    if (id == 1) {
      // Used when the map is not ready yet; in that case, or when bounding boxes are off in the
      // config, box stays null.
      float zoomLevel = 10;
      LatLngBounds box = null;
      if (map != null) {
        zoomLevel = map.getCameraPosition().zoom;
        if (CONFIG.isMapEnableBoundingBox()) {
          box = map.getProjection().getVisibleRegion().latLngBounds;
        }
      }
      long serial = MapRegion.getCurrentSerial();
      // The serial limits the query to the current region.
      loader = Venue.queryVenues(getContext(), null, serial, zoomLevel, box);
    }
    return loader;
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Cursors from any other loader id are ignored.
    if (loader.getId() == 1) {
      onVenueCursor(data);
    }
  }

  /**
   * The title comes from the active region name, not from regionName; the parameter is only used
   * for the copying and downloading checks. For example, with active name "Paris" and its tiles
   * still downloading, the text becomes "Paris – " plus the install text and "...".
   */
  protected void updateSubtitle(String regionName) {
    // update title
    String title = getActiveRegionName();
    // title is either loading, either the region name
    if (!TextUtils.isEmpty(title)) {
      if ((MapRegion.areOverlaysCopying() && MapRegion.isMapRegionPackaged(getActivity(), regionName)) || MapTileDownloader.isDownloading(regionName)) {
        title = title + " – " + SEMANTICS.mapInstallText() + "...";
      }
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setText(title);
      subtitleView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.map_subtitle_text));
    } else {
      // No active region name, so the subtitle is hidden rather than left empty.
      subtitleView.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // Cancels a region fetch still in flight.
    if (regionLoad != null) {
      regionLoad.dispose();
    }
    BusProvider.unregister(this);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Added in onResume() and removed here, so the download listener is attached only between these two
    // calls.
    MapTileDownloader.getInstance().removeListener(mapTileListener);
  }

  @Override
  public void setupMap() {
    // super.setupMap runs first so the map exists for the calls below. openOnRegion comes last,
    // and because it is asynchronous its camera move lands after the refresh.
    super.setupMap();
    clearOverlay(null);
    setupBottomBar();
    refreshMap();
    openOnRegion();
  }

  /**
   * Open the map on the current region (its venues) as the data sets it: its centre and zoom level,
   * and its zoom range as the saved zoom applySavedZoom keeps the camera in
   */
  private void openOnRegion() {
    // Fetches the region for the current serial on the IO scheduler and delivers it on the main
    // thread. Errors are only logged, so the camera stays where it was.
    regionLoad = Product.getInstance().getScreenComponent(MapComponent.class).getMapRegionDataSource()
        .getMapRegion(getCurrentSerial())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onRegionLoaded, error -> Log.verbose("Places_F", error.getMessage()));
  }

  private void onRegionLoaded(com.pritelor.map.MapRegion region) {
    // Nothing is saved and the subtitle is not set when the map is gone or the region has no
    // coordinates.
    if (map == null || region.getGpsLat() == null || region.getGpsLong() == null) {
      return;
    }
    // Keys end with this suffix, so for suffix 3 the latitude goes to "PREF_SAVED_LAT3".
    long suffix = getPrefKeySuffix();
    // The zoom range is written only when both bounds are present; otherwise earlier saved values
    // stay.
    if (region.getMinZoom() != null && region.getMaxZoom() != null) {
      Prefs.getDefault().putFloat("PREF_SAVED_ZOOM_MIN" + suffix, region.getMinZoom());
      Prefs.getDefault().putFloat("PREF_SAVED_ZOOM_MAX" + suffix, region.getMaxZoom());
    }
    Prefs.getDefault().putDouble("PREF_SAVED_LAT" + suffix, region.getGpsLat());
    Prefs.getDefault().putDouble("PREF_SAVED_LON" + suffix, region.getGpsLong());
    // A region without its own zoom level opens at defaultZoom().
    float zoom = region.getZoomLevel() != null ? region.getZoomLevel() : defaultZoom();
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(region.getGpsLat(), region.getGpsLong()), zoom));
    // Sets the subtitle from the region's own name and subtitle after the camera has moved.
    showRegion(region);
  }

  @Override
  protected void refreshMarkers() {
    // The current tiles URL serves as the region name for both the subtitle checks and the venue
    // refresh.
    String mapUrl = MapRegion.getCurrentTilesUrl();
    updateSubtitle(mapUrl);
    refreshVenues(mapUrl);
    // Restarts the venue loader after refreshVenues, so the query uses the current camera.
    loadVenues();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The same listener object must be used here and in onPause so that the remove call matches.
    MapTileDownloader.getInstance().addListener(mapTileListener);
  }

  @Override
  protected void showRegion(com.pritelor.map.MapRegion region) {
    String regionName = region.getName() != null ? region.getName() : "";
    String regionSubtitle = region.getSubtitle() != null ? region.getSubtitle() : "";
    // Name "Paris" and subtitle "Centre" give "Paris – Centre"; if either is empty no dash is
    // added, so "Paris" alone stays "Paris". Both null give "", which hides the view.
    String finalSub = regionName + (regionName.isEmpty() || regionSubtitle.isEmpty() ? "" : " – ") + regionSubtitle;
    if (!TextUtils.isEmpty(finalSub)) {
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setText(finalSub);
      subtitleView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.map_subtitle_text));
    } else {
      subtitleView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Returns early without views; the fields below then stay unset.
    if (getView() == null) {
      return;
    }
    this.subtitleView = getView().findViewById(R.id.map_subtitle);
    RelativeLayout topbar = getView().findViewById(R.id.map_topbar);
    TopBarUtil.applyTopBarTheme(topbar);

    // location
    Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
    // Location icon tinted with the subtitle text colour, so it matches the region label.
    builder.setResource(R.drawable.ic_location);
    Drawable drawable = builder.build();
    Theme.applyTint(getContext(), drawable, R.color.map_subtitle_text);
    ((ImageView) getView().findViewById(R.id.map_location_icon)).setImageDrawable(drawable);

    TextView button = getView().findViewById(R.id.map_location_button);
    button.setTextColor(Theme.getColor(getContext(), R.color.map_location_button_text));

    String chooseLocation = SEMANTICS.mapRegionSelectButtonTitle();
    // An empty configured title keeps the button text from the layout.
    if (!TextUtils.isEmpty(chooseLocation)) {
      button.setText(chooseLocation);
    }

    // With zero or one regions there is nothing to choose, so the button is hidden, and the whole
    // top bar too when the config asks for that.
    boolean hasMultipleRegions = MapRegion.countMapRegions() > 1;
    if (!hasMultipleRegions) {
      button.setVisibility(View.GONE);
      if (CONFIG.isMapHideSingleRegionTopbar()) {
        topbar.setVisibility(View.GONE);
      }
    }

    button.setOnClickListener(v -> onSubtitleClicked(v));
  }

  /**
   * A single instance per fragment; it updates the subtitle only for the map template currently
   * shown.
   */
  protected MapTileDownloader.MapOverlayDownloadListener mapTileListener = new MapTileDownloader.MapOverlayDownloadListener() {

    // Both maxima only grow until the queue empties. A callback is shown only when its percent exceeds the highest shown
    // so far, so repeated or out-of-order values never move the display back.
    int maxPercentShown = 0;
    int maxSecondaryPercentShown = 0;

    // Skipped when there is no active region name. Otherwise the text is, for example, "Paris – "
    // plus the download text and " (40%)".
    private void showLoadingPercent(int percent) {
      String title = getActiveRegionName();
      if (title != null) {
        title = title
            + " – " + SEMANTICS.mapDownloadText() + " (" + percent + "%)";
        subtitleView.setText(title);
      }
    }

    private void showDownloadingPercent(int percent) {
      String title = getActiveRegionName();
      if (title != null) {
        title = title
            + " – " + SEMANTICS.mapInstallText() + " (" + percent + "%)";
        subtitleView.setText(title);
      }
    }

    // count 0 and total 0 rebuild the subtitle through updateSubtitle(null). Any other pair, such
    // as count -1 with total 0 (sum -1) or 2 with 5, shows the bare region name.
    private void onDownloadsFinished(int count, int total) {
      if (count + total == 0) {
        updateSubtitle(null);
      } else {
        String title = getActiveRegionName();
        subtitleView.setText(title);
      }
    }

    @Override
    public void onDownloadProgress(String mapTemplate, final int percent) {
      // Events for other templates are ignored, and so is everything while currentMapUrl is null,
      // as it is right after an OnMapRefresh.
      if (currentMapUrl != null && currentMapUrl.equals(mapTemplate)) {
        if (percent > maxPercentShown) {
          maxPercentShown = percent;
          // The maximum is updated on the calling thread, and only the view change is posted to
          // the main thread.
          Util.runOnMainThread(() -> showLoadingPercent(percent));
        }
      }
    }

    @Override
    public void onUnzipProgress(String mapTemplate, final int percent) {
      if (currentMapUrl != null && currentMapUrl.equals(mapTemplate)) {
        if (percent > maxSecondaryPercentShown) {
          maxSecondaryPercentShown = percent;
          Util.runOnMainThread(() -> showDownloadingPercent(percent));
        }
      }
    }

    // Resetting both maxima when total is 0 lets the next queue's progress start again from 0%.
    @Override
    public void onQueueChanged(final int count, final int total) {
      // After the last download finishes the total is 0 (the count may then be -1).
      if (total == 0) {
        maxPercentShown = 0;
        maxSecondaryPercentShown = 0;
      }
      // Posted on every queue change, not only at the end, so the subtitle drops the percentage as
      // soon as the queue changes.
      Util.runOnMainThread(() -> onDownloadsFinished(count, total));
    }
  };

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The bottom bar is rebuilt for the new configuration.
    setupBottomBar();
  }

  /**
   * Otto event listener for the map reload command
   */
  @Subscribe
  public void onMapRefresh(OnMapRefresh refresh) {
    // A null regionId or one for another map does nothing. The id is compared with the tiles URL,
    // not with a numeric serial.
    if (refresh.regionId != null && refresh.regionId.equals(MapRegion.getCurrentTilesUrl())) {
      // the map should be refreshed
      currentMapUrl = null;
      refreshMarkers();
    }
  }

  @Override
  @Subscribe
  public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated filter) {
    // Redeclared only so the @Subscribe annotation sits on this class; it just forwards to the
    // superclass.
    super.onVenueFilterUpdated(filter);
  }

  @Override
  public void refreshMap() {
    // The bottom bar is set up before the inherited refresh runs.
    setupBottomBar();
    super.refreshMap();
  }

  /**
   * Refresh to apply map data
   */
  public static class OnMapRefresh {
    /**
     * Holds the tiles URL of the region to refresh, matched against
     * MapRegion.getCurrentTilesUrl().
     */
    public String regionId;

    public OnMapRefresh(String regionId) {
      this.regionId = regionId;
    }
  }

}
