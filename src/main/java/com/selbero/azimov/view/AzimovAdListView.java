/*
 * List screen that combines a ListView, a header ad frame, an empty-state view and an
 * AdController. initialize inflates the layout into this view, wires the list's empty view and a
 * blank spacer header, then creates the controller with this view as its observer. When the
 * controller reports a header height, the spacer and the empty view's top padding take that height
 * and a quick-return scroll listener is installed, which pauses or resumes ad rotation as the
 * header's state changes.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.lang.ref.WeakReference;

public class AzimovAdListView<T extends BaseAdapter> extends RelativeLayout implements AdControllerObserver {

  protected T adapter;
  protected AdController adController;
  private View headerSpacer;
  private ImageSwitcher headerAdFrame;
  private ListView listView;
  private EmptyView emptyView;

  public AzimovAdListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  private void bindViews(Context context) {
    this.headerAdFrame = findViewById(R.id.Y2);
    this.headerSpacer = new View(context);
    this.listView = findViewById(R.id.V3);
    this.emptyView = findViewById(R.id.L0);
  }

  private void setupListView() {
    listView.setEmptyView(this.emptyView);
    // The blank spacer is the first header, so positions used by getFirstVisiblePosition and
    // setSelection count it as 0.
    listView.addHeaderView(headerSpacer);
  }

  private void applyHeaderOffset(int h) {
    headerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
    emptyView.setPadding(0, h, 0, 0);
    // Each height change installs a new scroll listener in place of the previous one, passing the
    // height as a negative offset.
    listView.setOnScrollListener(new AdQuickReturnListViewOnScrollListener(adController, headerAdFrame, -h));
  }

  @Override
  public void onHeaderHeightChanged(final int offset) {
    // Posted through the spacer so the resize runs on the UI thread in a later pass.
    this.headerSpacer.post(() -> applyHeaderOffset(offset));
  }

  public void addHeaderView(View v) {
    listView.addHeaderView(v);
  }

  public void addHeaderViewNoSelect(View v) {
    // Added with no data object and not selectable.
    listView.addHeaderView(v, null, false);
  }

  protected void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.k1, this, true);

    bindViews(context);

    setupListView();

    // Created after bindViews because it needs the header frame.
    this.adController = new AdController("empty", headerAdFrame, this);

  }

  public T getAdapter() {
    return adapter;
  }

  public int getFirstVisiblePosition() {
    if (this.listView != null) {
      return this.listView.getFirstVisiblePosition();
    } else {
      return 0;
    }
  }

  public void removeHeaderView(View v) {
    listView.removeHeaderView(v);
  }

  public void setSelection(int selection) {
    listView.setSelection(selection);
  }

  public void loadAd(String adPage) {
    // Load banners for page
    Log.verbose("AzimovAdListView", "Tag: " + this.getTag());

    adController.loadBannersForPage(adPage);
  }

  public void setEmptyVisible(boolean state) {
    emptyView.setVisibility(ViewUtil.visibleOrGone(state));
  }

  public void resumeAds() {
    adController.startRotation();
  }

  public void pauseAds() {
    adController.stopRotation();
  }

  @Override
  protected void onDetachedFromWindow() {
    adController.stopRotation();
    super.onDetachedFromWindow();

  }

  public void setAdapter(T adapter) {
    this.adapter = adapter;
    this.listView.setAdapter(adapter);

  }

  public void setEmptyState(int state) {
    emptyView.setState(state);
  }

  public void setEmptyView(View emptyView) {
    // Adds the given view inside the existing EmptyView; the overload taking an EmptyView replaces
    // it instead.
    this.emptyView.addView(emptyView);
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    this.listView.setOnItemClickListener(listener);
  }

  public void setEmptyView(EmptyView emptyView) {
    // A replacement EmptyView gets no top padding until the next header height change.
    this.emptyView = emptyView;
    this.listView.setEmptyView(emptyView);
  }

  private static class AdQuickReturnListViewOnScrollListener extends QuickReturnListViewOnScrollListener {
    /**
     * Weak, so the listener held by the list does not keep the controller alive.
     */
    private final WeakReference<AdController> controllerRef;


    public AdQuickReturnListViewOnScrollListener(AdController controller, View header, int headerHeight) {
      super(QuickReturnListViewOnScrollListener.QuickReturnType.HEADER, header, headerHeight, null, 0);
      this.controllerRef = new WeakReference<AdController>(controller);
    }

    @Override
    public void onStateChanged(QuickReturnListViewOnScrollListener.QuickReturnType quickReturnType, boolean change) {
      super.onStateChanged(quickReturnType, change);
      AdController controller = controllerRef.get();

      // Only header state changes matter: true pauses rotation, false resumes it.
      if (quickReturnType == QuickReturnListViewOnScrollListener.QuickReturnType.HEADER && controller != null) {
        if (change) {
          controller.pauseRotation();
        } else {
          controller.resumeRotation();
        }
      }
    }
  }
}
