/*
 * Rotating banner strip built on ViewFlipper. Banner images load one at a time, and a child view
 * is added for an index only when its load returns. An RxJava interval drives showNextBanner on
 * the main thread; once every banner has a child, ticks just cycle through the existing views.
 * previousIndex and currentIndex decide whether to slide forward or jump back to the first child,
 * and each real transition records an impression.
 */
package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdBannerClickTrackEvent;
import com.selbero.azimov.controllers.AdBannerImpressionTrackEvent;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rotates banners on a timer. One child view is created per index, and only when that banner's
 * image load returns.
 */
public class AdGallery extends ViewFlipper {

  private long interval = 500;
  /**
   * Both start at -1, so the first load sets currentIndex to 0 and transitionToNext skips the
   * first display.
   */
  protected int previousIndex = -1;
  protected int currentIndex = -1;

  private LoadListener loadListener;

  public interface LoadListener {
    void onLoaded(View view);
  }

  /**
   * Starts already disposed so the first startTimer call creates the interval.
   */
  private Disposable subscription = Disposables.disposed();
  /**
   * List of banners
   */
  protected List<IBanner> banners;

  /**
   * Period
   */
  protected long period;

  final FragmentActivity activity;

  public AdGallery(Fragment fragment, List<IBanner> banners, long period, LoadListener loadListener) {
    this(fragment, banners, period);
    // Assigned only after the delegated constructor has already started the first load.
    this.loadListener = loadListener;
  }

  private Animation createInAnimation() {
    // Slide new image in from right
    TranslateAnimation inAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f

    );
    inAnimation.setDuration(interval);
    inAnimation.setInterpolator(new AccelerateInterpolator());
    return inAnimation;
  }

  private Animation createOutAnimation() {
    // Slide old image left
    TranslateAnimation outAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f

    );
    outAnimation.setDuration(interval);
    outAnimation.setInterpolator(new AccelerateInterpolator());
    return outAnimation;
  }

  protected ImageView getCurrentBannerImageView() {
    // An index at or past the child count means this banner has no view yet, so one is created and
    // appended; because banners load in order, the new child's position equals currentIndex. The
    // tag keeps that index for the click handler.
    if ((this.currentIndex) >= getChildCount()) {
      ImageView v = new ResizableImageView(this.getContext(), null);
      v.setBackgroundColor(Theme.getColor(this.getContext(), R.color.P1));
      v.setOnClickListener(clickListener);
      v.setTag(this.currentIndex);
      addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return v;
    } else {
      return (ImageView) getChildAt(this.currentIndex);
    }
  }

  /**
   * Switch to next banner
   */
  protected void showNextBanner() {
    // A tick while the current banner's image still loads (it has no view yet) keeps the index, so
    // the image lands on its own banner's view.
    if (this.currentIndex >= getChildCount()) {
      return;
    }
    this.previousIndex = this.currentIndex;
    this.currentIndex++;
    // E.g. with 3 banners, index 2 becomes 3 and wraps to 0.
    if (this.currentIndex >= banners.size()) {
      this.currentIndex = 0;
    }

    // Every banner already has a view, so no load is needed; startFlipping does nothing while the
    // timer is live.
    if (getChildCount() == banners.size()) {
      startFlipping();
      transitionToNext();
      return;
    }

    IBanner b = this.banners.get(this.currentIndex);


    // A null bitmap still adds this index's view, left empty, so children stay in banner order.
    b.loadImage(this.activity, isCompact, isLarge, (String url, Bitmap bmp, boolean layersCreated) -> {
      onBannerLoaded(url, bmp, layersCreated);
    });
  }

  public void cancelFlipping() {
    subscription.dispose();
  }

  /**
   * Start flipping
   */
  public void startFlipping() {
    startTimer();
  }

  private void onBannerLoaded(String url, Bitmap bmp, boolean layersCreated) {
    // The bitmap is applied on the main thread, whatever thread the load callback uses.
    Util.runOnMainThread(() -> applyBitmap(bmp));
  }

  private void applyBitmap(Bitmap bmp) {
    this.getCurrentBannerImageView().setImageBitmap(bmp);
    transitionToNext();
    // A detached gallery starts no timer; onAttachedToWindow starts it once it is shown again.
    if (isAttachedToWindow()) {
      startFlipping();
    }

    // Fires when banner 0 receives its image; later passes over index 0 reuse its view and do not
    // reach here.
    if (this.loadListener != null && currentIndex == 0) {
      loadListener.onLoaded(this);
    }
  }

  private void onTick(Long aLong) throws Exception {
    showNextBanner();
  }

  /**
   * Start
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // With fewer than two banners there is nothing to rotate, so attaching starts no timer.
    if (this.banners.size() < 2) {
      return;
    }

    startFlipping();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops the interval first; if the parent call throws, ViewFlipper's own flipping is stopped
    // instead.
    subscription.dispose();

    try {
      super.onDetachedFromWindow();
    } catch (Exception e) {
      stopFlipping();
    }
  }

  /**
   * Computed from the fragment's placement in the constructor and passed to each image load.
   */
  private final boolean isCompact;
  private final boolean isLarge;

  /**
   * Transition to next
   */
  protected void transitionToNext() {
    // No animation or impression for the first display, or when a single banner wraps onto itself.
    if (this.previousIndex == -1 || this.previousIndex == this.currentIndex) {
      return;
    }

    if (CONFIG.isWhatsonBannerSliding()) {
      setInAnimation(createInAnimation());
      setOutAnimation(createOutAnimation());
    }


    // Moving forward shows the next child; a wrap, e.g. from index 2 back to 0, jumps straight to
    // the first child.
    if (this.previousIndex < this.currentIndex) {
      showNext();
    } else {
      setDisplayedChild(0);
    }

    trackImpression();

  }

  /**
   * Only one interval runs at a time, since a live subscription is left alone. The first tick
   * comes one full period after start, e.g. a period of 5000 fires at 5 s, 10 s and so on; errors
   * are only logged.
   */
  public void startTimer() {
    if (subscription.isDisposed()) {
      subscription = Observable.interval(period, period, TimeUnit.MILLISECONDS)
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(aLong -> onTick(aLong), e -> Log.verbose(AdGallery.class.getSimpleName(), e.getMessage()));
    }
  }

  /**
   * Click listener
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      // The tag is the banner index stored when the view was created.
      int currentBannerIndex = (int) view.getTag();
      IBanner banner = banners.get(currentBannerIndex);
      String imageUrl = banner.getImageUrl();
      AdBannerClickTrackEvent evt = new AdBannerClickTrackEvent(banner);
      // The click is tracked even when there is no URL to open.
      trackUseCase.trackEvent(evt, trackEvent -> trackEvent);
      if (TextUtils.isEmpty(imageUrl)) {
        return;
      }
      HashMap<String, Object> data = new HashMap<>();
      data.put("serial", banner.getSerial());
      GameApi.getInstance().sendActionWithData(GameActionType.BANNER_CLICK, data);
      Util.OpenWebSite.forUrl(activity, imageUrl).open();

    }
  };
  final AnalyticsTrackUseCase trackUseCase;

  public void trackImpression() {
    IBanner banner = banners.get(currentIndex);
    AdBannerImpressionTrackEvent evt = new AdBannerImpressionTrackEvent(banner);
    trackUseCase.trackEvent(evt, trackEvent -> trackEvent);
  }


  public AdGallery(Fragment fragment, List<IBanner> banners, long period) {
    super(fragment.getActivity());

    this.activity = fragment.getActivity();
    this.banners = banners;
    this.period = period;
    FragmentPlacement placement = FragmentPlacement.INDEPENDENT;
    if (fragment instanceof AzimovFragment) {
      placement = ((AzimovFragment) fragment).getPlacement();
    }
    this.isCompact = Util.shouldUseLandscapeLayout(this.activity, placement);
    this.isLarge = Util.isTabletNotSlave(this.activity, placement);

    this.trackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();

    // activity, banners, isCompact, isLarge and trackUseCase are all set above, before the first
    // load and impression can use them.
    if (banners.size() > 0) {
      showNextBanner();
    }

  }
}
