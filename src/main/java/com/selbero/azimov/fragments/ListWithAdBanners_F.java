package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;

/**
 * An abstract class that represents a list fragment that supports the default Azimov ads
 */
public abstract class ListWithAdBanners_F extends AzimovList_F {

  protected MergeAdapter mergeAdapter;
  private FrameLayout adContainer;
  // -- header view
  // - spacer at the top of the list, sized to the ad gallery
  private View headerView;
  // -- ads
  private AdGallery adGallery;
  // -- scroll positions
  // - the last first visible item position
  private double lastScrollY;
  // -- empty state

  // - bound views in order to show empty state depending on the content
  private EmptyView emptyView;

  private View listView;

  /*==========================================================================================
   * -- ADS
   *=========================================================================================*/

  /**
   * Setup banners
   */
  private void setupAdBanners() {
    // get the ads
    ArrayList<IBanner> banners = AdOld.getBannersForPage(getContext(), this);
    // check for there to exist ads
    // and add an ad gallery to add at the top
    if (banners.size() > 0) {
      // sets up the ads in the gallery
      if (adGallery != null) {
        adGallery.cancelFlipping();
        adContainer.removeView(adGallery);
      }
      adGallery = new AdGallery(this, banners, (int) (CONFIG.getWhatsonBannerDurationSec() * 1000.0), new AdGallery.LoadListener() {
        @Override
        public void onLoaded(View child) {
          adjustHeaderHeight();
        }
      });
      // The spacer is added only once. onDestroyView sets it back to null after clearing the adapter, so a
      // later load adds a fresh spacer rather than a second header on the same list.
      if (headerView == null){
        // we need a header view which we can adjust based on the views below
        headerView =  new View(getActivity());
        // add header
        getListView().addHeaderView(headerView);
      }
      // resize the header whenever the gallery size changes
      adGallery.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Only size changes resize the spacer; moves that keep the same width and height post no
          // update.
          if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop){
            adjustHeaderHeight();
          }
        }
      });
      adGallery.setVisibility(View.VISIBLE);
      adContainer.addView(adGallery);
      adContainer.setVisibility(View.VISIBLE);
      // animation used to hide the ads while scrolling down
      final Animation hideAnimation =
        AnimationUtils.loadAnimation(getContext(), R.anim.b);
      hideAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          // The container is hidden only after the slide-out finishes, and INVISIBLE rather than
          // GONE keeps its layout space.
          adContainer.setVisibility(View.INVISIBLE);
        }
      });
      // add a scroll listener
      getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                          // Tracks whether the ads are shown, so each show or hide
                                          // animation starts only once per change of scroll
                                          // direction.
                                          boolean adVisible = true;

                                          @Override
                                          public void onScrollStateChanged(AbsListView view,
                                                                           int scrollState) {

                                          }

                                          @Override
                                          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                            // Compares the new first visible position with the
                                            // previous one. Moving from 5 to 3 gives -2 and shows
                                            // the ads, moving from 3 to 5 gives +2 and hides them,
                                            // and an unchanged position leaves them as they are.
                                            if (firstVisibleItem - lastScrollY < 0) {
                                              if (!adVisible) {
                                                // The show animation is loaded fresh each time,
                                                // while the hide animation is shared because its end
                                                // listener hides the container.
                                                adContainer.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                                  R.anim.a));
                                                adContainer.setVisibility(View.VISIBLE);
                                                // Flipping stops while the ads are hidden and
                                                // restarts only when they come back into view.
                                                adGallery.startTimer();
                                                adVisible = true;
                                              }
                                            } else if (firstVisibleItem - lastScrollY > 0) {
                                              if (adVisible) {

                                                // Cleared before the animation starts, so further
                                                // scroll events in the same direction do nothing.
                                                adVisible = false;
                                                adContainer.startAnimation(hideAnimation);
                                                adGallery.cancelFlipping();
                                              }
                                            }
                                            lastScrollY = firstVisibleItem;
                                          }
                                        }
      );
    }
  }

  /**
   * The drawable to show when the empty layout is visible
   *
   * @return the drawable to show
   */
  public Drawable getEmptyDrawable() {
    Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
    builder.setResource(R.drawable.T0);
    return builder.build();
  }

  /**
   * Get the empty title (if any)
   */
  public String getEmptyTitle() {
    return getString(R.string.la);
  }

  /**
   * Get the empty message (if any)
   */
  public String getEmptyMessage() {
    return getString(R.string.ka);
  }

  /**
   * Get the empty view
   */
  public EmptyView getEmptyView() {
    return emptyView;
  }

  /**
   * Setup the empty view once the base view is ready
   */
  protected void setupEmptyView(View v) {
    // Layouts without an empty view skip this. The empty view starts hidden until a load result or
    // setListOrEmpty decides.
    if (emptyView != null) {
      // initialize the empty view
      emptyView.setVisibility(View.GONE);

      // build the empty view
      EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
      builder.setTitle(getEmptyTitle());
      builder.setMessage(getEmptyMessage());
      builder.setIcon(getEmptyDrawable());
      // allow an empty action if need be
      if (hasEmptyAction()) {
        // apply the click listener and the text
        builder.setButton(getEmptyClickListener(), getEmptyButtonText());
      }
      // build the view
      builder.build();
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // update the visibility of the empty view depending on whether the cursor has rows
    updateEmptyState(cursor != null && cursor.getCount() > 0);
  }

  /**
   * Update the visibility of the list and empty views
   *
   * @param hasItems whether there is content to show in the list
   */
  public void updateListVisibility(boolean hasItems) {
    setListOrEmpty(hasItems);
  }

  /**
   * Show the empty state
   */
  protected void showEmptyState() {
    updateEmptyState(false);
  }

  /**
   * Update the empty view visibility depending on whether we have a count or not
   *
   * @param hasItems has any items displayed
   */
  protected void updateEmptyState(boolean hasItems) {
    // Only the empty view changes here and the list keeps its visibility. This path uses state 0,
    // while setListOrEmpty uses state 1.
    if (emptyView != null) {
      if (hasItems) {
        // hide the empty view
        emptyView.setVisibility(View.GONE);
      } else {
        // show the empty view
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Match the height of the header view to the ad gallery
   */
  protected void adjustHeaderHeight() {
    // There is no gallery when no banners were found, so there is nothing to match.
    if (adGallery == null) {
      return;
    }
    // post to the gallery's UI thread queue
    adGallery.post(new Runnable() {
                     @Override
                     public void run() {
                       // The posted task runs later, so onDestroyView may already have dropped the header by
                       // then.
                       if (headerView == null){
                         return;
                       }
                       // get the height
                       int height = adGallery.getHeight();
                       // update the header view with the appropriate field if it is greater than zero
                       if (height > 0) {
                         headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                       }
                     }
                   }
    );
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The fragment framework attaches the returned view, so it must not be attached to the
    // container here.
    return inflater.inflate(R.layout.z0, container, false);
  }

  @Override
  public void onDestroyView() {
    // clear the adapter of the list view
    getListView().setAdapter(null);
    super.onDestroyView();
    // reset the fields
    headerView = null;
  }


  @Override
  public void onStart() {
    super.onStart();
    // The gallery exists only when banners were found.
    if (adGallery != null) {
      adGallery.startTimer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adGallery != null) {
      adGallery.cancelFlipping();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // bind view members
    adContainer = view.findViewById(R.id.u);

    emptyView = view.findViewById(R.id.S0);

    listView = view.findViewById(android.R.id.list);

    // setup empty view
    setupEmptyView(view);
  }

  @Override
  public void setListOrEmpty(boolean hasItems) {
    // Nothing changes unless both the empty view and the list were found in the layout.
    if (emptyView != null && listView != null) {
      if (!hasItems) {
        // hide the list
        listView.setVisibility(View.GONE);
        // show the empty view
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        // hide the empty view
        emptyView.setVisibility(View.GONE);
        // show the list
        listView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * A new adapter is made on each load. The header is added inside setupAdBanners before the
   * adapter is attached, the order ListView requires for header views on older platform versions.
   */
  @Override
  protected void loadContent() {
    // setup the merge adapter
    mergeAdapter = new MergeAdapter();

    // add an ad gallery if necessary as header to the the list view
    setupAdBanners();

    // apply to the list view
    getListView().setAdapter(mergeAdapter);
  }

  /*==========================================================================================
   * -- EMPTY VIEW
   *=========================================================================================*/

  /**
   * Get the empty view click listener
   *
   * @return the click listener
   */
  protected View.OnClickListener getEmptyClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AttendeeApi.getInstance().login(getActivity(), null);
      }
    };
  }

  /**
   * Get the empty view button text
   *
   * @return the text to show
   */
  protected String getEmptyButtonText() {
    return getString(R.string.O5);
  }

  /**
   * Has an empty action button
   *
   * @return <code>true</code> if need be
   */
  protected boolean hasEmptyAction() {
    // Subclasses override this to show the button. By default the click listener and button text
    // are never used.
    return false;
  }

}
