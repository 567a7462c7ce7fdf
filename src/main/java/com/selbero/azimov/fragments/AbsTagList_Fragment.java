/*
 * Manages a tag list whose content, header, bottom bar and empty footer all come from a controller
 * that subclasses create. The controller is made in onCreate, cleared in onDestroyView and made
 * again in onActivityCreated if a new view needs one. onViewCreated finds the list view, then
 * onActivityCreated wires the controller to it and loads the tags. Ads in the list pause and
 * resume with the fragment.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

public abstract class AbsTagList_Fragment extends AzimovFragmentImpl {


  protected AzimovAdListView<BaseAdapter> listView;

  protected TagFragmentController tagController;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final View rootView = getView();
    // Without a view nothing is wired, and any existing controller is kept for later.
    if (rootView == null) {
      return;
    }
    // The controller is released with the view, so a recreated view needs a new one.
    if (tagController == null) {
      tagController = createTagController();
    }
    // The observer is added every time a view is set up, including with a reused controller.
    addLifeCycleObserver(tagController);
    initHeaderGroup(rootView);
    initBottomBar(rootView);
    // The header and bottom bar reach the controller before its adapter is attached and the tags
    // are loaded.
    listView.setAdapter(tagController.getAdapter());
    tagController.loadTags();
    initEmptyView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tagController = createTagController();

  }

  protected abstract TagFragmentController createTagController();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.tag_list, container, false);
  }

  @Override
  public void onDestroyView() {
    // Cleared before super so the next onActivityCreated builds a fresh controller.
    tagController = null;
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (listView != null) {
      listView.resumeAds();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (listView != null) {
      listView.pauseAds();
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Assigned here because onActivityCreated, which runs later, relies on listView being set.
    listView = (AzimovAdListView) view.findViewById(R.id.tag_list_ad);
  }

  protected void initBottomBar(View rootView) {
    if (rootView != null) {
      final BottomBarView bottomBar = BottomBarUtil.findBottomBar(rootView, R.id.bottom_bar);
      tagController.setBottomBar(bottomBar);
    }
  }

  protected void initEmptyView() {
    final View emptyView = tagController.getFooter();
    listView.setEmptyView(emptyView);
  }

  protected void initHeaderGroup(View rootView) {
    if (rootView != null) {
      final ViewGroup headerGroup = rootView.findViewById(R.id.pre_header_group);
      tagController.populateHeader(headerGroup);
    }
  }

  @Override
  public FragmentPlacement getPlacement() {
    return FragmentPlacement.MASTER;
  }
}
