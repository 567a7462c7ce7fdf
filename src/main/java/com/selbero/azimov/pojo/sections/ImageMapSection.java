/*
 * Shows a venue's map tile image as a details section, with its URL computed once in the
 * constructor from the venue found for dataObject. The image starts loading each time the view is
 * attached to a window, and a tap opens the zoom-image route with the same URL. The section
 * reports itself as not attached when no URL was found.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class ImageMapSection extends DetailsSectionImpl {

  private String mapImagePath;

  public ImageMapSection(Cursor cursor, DetailsView detailsView, DataObject dataObject) {
    super(cursor, detailsView, dataObject);
    loadMapRegion();
  }

  @Override
  protected View createView(ViewGroup container) {
    final ImageView imageView = new ImageView(getContext());
    imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // Runs on every attach, so a view that is detached and attached again starts a new load.
        ImageUtil.PopulateImageView.ofUrl(imageView, mapImagePath).start();
      }

      @Override
      public void onViewDetachedFromWindow(View v) {

      }
    });

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Nav nav = new Nav("/zoom_image");
        nav.setImageUrl(mapImagePath);
        ReplaceInfoUtil.openNav(nav);
      }
    });

    return imageView;
  }

  /**
   * Leaves mapImagePath null when dataObject has no venue, which getStatus turns into
   * NOT_ATTACHED.
   */
  public void loadMapRegion() {
    // Load the map region
    DataObject venue = DataObjectUtil.toVenue(dataObject);
    if (venue != null) {
      mapImagePath = MapRegion.getTilesUrlFromVenue(venue.getSerial());
    }
  }

  @Override
  public DetailsSection.Status getStatus() {
    if (TextUtils.isEmpty(mapImagePath)) {
      return DetailsSection.Status.NOT_ATTACHED;
    } else {
      return DetailsSection.Status.VISIBLE;
    }
  }
}
