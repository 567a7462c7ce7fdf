package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Base for category list screens: optional header row, section header, then one row per category
 * from a loader. An id of -1 means "no category" and a selectedFilterId of -1 means "no top
 * filter".
 */
public abstract class AbsCategoryList_F extends AzimovFragmentImpl implements LoaderManager.LoaderCallbacks<Cursor>, OnCategorySelectedListener {

  public static final int CATEGORY_LOADER = 0;

  // List Header
  private View headerView;
  // List
  private AzimovAdListView adList;
  // Category
  protected Category category;
  // MergeAdapter
  protected MergeAdapter mergeAdapter;
  // filter tabs
  private FilterTabStrip filterTabStrip;
  // rows adapter
  protected CategoryAdapter categoryAdapter;
  // listeners
  protected OnCategorySelectedListener categoryListener;

  // filter
  private long selectedFilterId = -1;
  private int selectedFilterIndex = 0;

  /**
   * Category row listener
   */
  protected View.OnClickListener categoryClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (categoryListener != null) {
        // The row's tag must be a non-null Long category id, because it is unboxed into the
        // listener's long parameter.
        Long id = (Long) v.getTag();
        categoryListener.onCategorySelected(id, CONFIG.isIndexCategoryShowAllInParent());
      }
    }
  };

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

    if (categoryAdapter != null) {
      // Drops the adapter's reference to the cursor the loader is discarding.
      categoryAdapter.changeCursor(null);
    }
  }

  /**
   * create and init the list adapters
   */
  public void initContent() {
    // get the root view
    View rootView = getView();

    // create merge adapter
    this.mergeAdapter = new MergeAdapter();

    // init category ad list view
    initAdList(rootView);

    // -1 stays the "no category" marker unless the nav carries a parseable id.
    long categoryId = -1;

    // The nav's category value wins and its serial is the fallback. For example, category "" with
    // serial "42" gives categoryId 42.
    if (getNav() != null) {
      final Nav nav = getNav();
      String categoryValue = nav.getCategory();
      if (TextUtils.isEmpty(categoryValue)) {
        categoryValue = nav.getSerial();
      }
      if (!TextUtils.isEmpty(categoryValue)) {
        // parse the category id.
        final Long catIdParsed = MathUtil.parseLongOrDefault(categoryValue, null);

        if (catIdParsed != null) {
          categoryId = catIdParsed;
          category = new Category(getCategoryType(), categoryId);
        }
      }
    }

    // no category given: show the "all categories" header
    if (category == null) {
      addAllCategoriesHeader();
      categoryId = -1;
    }

    // add the section header of the list
    addCategoriesHeader(mergeAdapter, categoryId, category);

    if (categoryId != -1) {
      // add the "all in category" header
      addCategoryHeader(category);
    }

    // initialise the categories adapter
    addCategoryAdapter(mergeAdapter);

    // initialise the mergeAdapter on the list view
    attachAdapter();

    // check if filters are enabled
    if (CONFIG.isTopFilterEnabled(getCategoryType())) {
      if (!TopFilter.isEnabled()) {
        // init filter tabs
        initFilterTabs(rootView);
      }
    }
    // init loader
    restartLoader();
  }

  /**
   * Adds the "all categories" header row to the list
   */
  protected void addAllCategoriesHeader() {
    // check if the all cell is hidden
    if (CONFIG.isSubCategoryListHideAllCell()) {
      // do nothing
      return;
    }
    // inflate item view
    this.headerView = requireActivity().getLayoutInflater().inflate(
      R.layout.category_chooser_item_category, null, false);

    // get text view
    final TextView categoryNameView = headerView.findViewById(R.id.name);

    // get icon view
    final ImageView iconView = headerView.findViewById(R.id.icon);

    // check if the row thumbnails are shown
    final boolean showIcon = CONFIG.isShowCategoryRowThumbnail()
      && CONFIG.isShowCategoryRowAllThumbnail();
    if (showIcon) {
      iconView.setVisibility(View.VISIBLE);
      iconView.setImageDrawable(this.getPlaceholderDrawable());
    }
    else {
      // hide icon
      iconView.setVisibility(View.GONE);
    }
    // set the specific height for all category cell
    View contentView = headerView.findViewById(R.id.container);
    // The params object is changed in place before the header is attached. This overrides the
    // layout's height with category_all_height.
    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
    final Theme.GetDimension getDimension = Theme.GetDimension.create(Controller.getAppContext());
    getDimension.setResource(R.dimen.category_all_height);
    layoutParams.height = getDimension.resolveFloat().intValue();

    // set the text we are going to show on the list item
    categoryNameView.setText(getAllCategoriesText());

    // apply style to the views
    this.applyTextStyle(categoryNameView);
    headerView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (categoryListener != null) {
          // -1 selects no category. With allLeaves false, onCategorySelected decides between the
          // filter screen and the detail screen.
          categoryListener.onCategorySelected(-1, false);
        }
      }
    });
    // add to master adapter view
    updateHeader();
  }

  protected String getAllCategoriesText() {
    return SEMANTICS.categoryAllCellText();
  }

  /**
   * Adds an "all in category" header row to the list for the category passed in
   */
  protected void addCategoryHeader(final Category category) {
    // check if the all cell is hidden
    if (CONFIG.isSubCategoryListHideAllCell()) {
      // do nothing
      return;
    }
    // inflate item view
    this.headerView = requireActivity().getLayoutInflater().inflate(
      R.layout.category_chooser_item_category, null, false);

    // get text view
    final TextView categoryNameView = headerView.findViewById(R.id.name);

    // get icon view
    final ImageView iconView = headerView.findViewById(R.id.icon);

    // check if the row thumbnails are shown
    final boolean showIcon = CONFIG.isShowCategoryRowThumbnail()
      && CONFIG.isShowCategoryRowAllThumbnail();
    if (showIcon) {
      iconView.setVisibility(View.VISIBLE);
      final ImageUtil.PopulateImageView populateImageView =
        ImageUtil.PopulateImageView.ofUrl(iconView, category.getDescription());
      populateImageView.setPlaceholder(getPlaceholderDrawable());
      populateImageView.start();
    } else {
      // hide icon
      iconView.setVisibility(View.GONE);
    }
    // create the name for this category header
    final StringBuilder builder = new StringBuilder();

    // create the category All prefix
    builder.append(getString(R.string.category_all_sufix));
    String name = category.name();
    if (!TextUtils.isEmpty(name)) {
      builder.append(" ").append(name);
    }

    // set the text we are going to show on the list item
    categoryNameView.setText(builder.toString());

    // apply style to the views
    this.applyTextStyle(categoryNameView);
    headerView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (categoryListener != null) {
          final Long serial = category.getSerial();
          // Passing allLeaves true always opens the detail screen for this category, even when it
          // has children.
          categoryListener.onCategorySelected(serial, true);
        }
      }
    });
    // add to master adapter view
    updateHeader();
  }

  /**
   * Adds the CategoryAdapter to the merge adapter
   */
  protected void addCategoryAdapter(MergeAdapter mergeAdapter) {

    // instantiate category adapter with the row click listener
    this.categoryAdapter = new CategoryAdapter(requireActivity(), null, categoryClickListener,
      getCategoryType());

    // add the category list
    mergeAdapter.addAdapter(categoryAdapter);
  }

  /**
   * Creates the loader querying the category rows
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    // Only the category loader is built here. Any other id returns null.
    if (id != CATEGORY_LOADER) {
      return null;
    }
    long categoryId = -1;
    // get nav
    final Nav nav = getNav();
    if (nav != null) {
      String categoryValue = nav.getCategory();

      if (TextUtils.isEmpty(categoryValue)) {
        categoryValue = nav.getSerial();
      }
      if (!TextUtils.isEmpty(categoryValue)) {
        // parse the category id.
        final Long catIdParsed = MathUtil.parseLongOrDefault(categoryValue, null);
        if (catIdParsed != null) {
          categoryId = catIdParsed;
        }
      }
    }

    // create loader
    return createLoader(selectedFilterId, categoryId, null, false);
  }

  protected abstract SqlCursorLoader createLoader(long selectedFilterId, long categoryId, String keyword, boolean refreshWhenReady);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Adds the section header of the categories list to the merge adapter
   */
  protected void addCategoriesHeader(MergeAdapter mergerAdapter, long categoryId, Category category) {

    if (CONFIG.isEnableCategoryListHeaders()) {
      // With no category the header reads "categories". Otherwise it shows the category name, with
      // the parent name as a subtitle when subcategory headers are on.
      if (categoryId == -1) {
        // add the categories header
        ViewUtil.MakeSectionHeaderItem item = ViewUtil.MakeSectionHeaderItem.fromText(requireActivity(),
          SEMANTICS.detailEventHeaderCategories());
        mergerAdapter.addView(item.build());
      }
      else {
        final String title = category.name();
        if (CONFIG.isEnableSubcategoryListHeaders()) {
          final long parentRef = Category.getParentRef(getCategoryType(), categoryId);
          String parentName = null;
          // A parentRef of 0 means no parent, so no subtitle is shown.
          if (parentRef != 0) {
            parentName =
              Category.getCategoryName(getCategoryType(), parentRef);
          }

          View itemTitleView =
            ViewUtil.createTitleSubtitleView(requireActivity(),
              title, parentName);
          mergerAdapter.addView(itemTitleView);
        }
        else {
          mergerAdapter.addView(ViewUtil.MakeSectionHeaderItem.fromText(requireActivity(), title).build());
        }
      }
    }
  }

  /**
   * Finds the ad list view and loads its ads
   */
  private void initAdList(View view) {
    // If there is no root view, adList stays unset.
    if (view == null) {
      return;
    }
    // get the list view
    adList = view.findViewById(R.id.categories_list);

    // load the ads for this page
    adList.loadAd(AdController.toLowerOrEmpty(
      getNav().getAdPage()));

    adList.resumeAds();
  }

  /**
   * Attached the merged adapter to the list
   */
  private void attachAdapter() {

    // set the merge adapter to the ad list view
    adList.setAdapter(mergeAdapter);
    adList.setEmptyView(buildEmptyView());
  }

  /**
   * Build the empty view. Relies on the empty title, message, and drawable methods for completeness.
   *
   * @return View populated empty state layout.
   */
  private View buildEmptyView() {
    final View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_state,
      null, false);
    // Starts hidden so it does not flash before the list decides it is empty.
    emptyView.setVisibility(View.GONE);

    final String title = this.getEmptyTitle();
    final TextView emptyTitleView = emptyView.findViewById(R.id.empty_title);
    ViewUtil.setTextOrHide(emptyTitleView, title);

    final String subTitle = this.getEmptyMessage();
    final TextView emptySubTitle = emptyView.findViewById(R.id.empty_sub_title);
    ViewUtil.setTextOrHide(emptySubTitle, subTitle);

    final Drawable emptyDrawable = this.getEmptyDrawable();
    final ImageView emptyIcon = emptyView.findViewById(R.id.empty_icon);
    if (emptyDrawable != null) {
      emptyIcon.setImageDrawable(emptyDrawable);
    } else {
      emptyIcon.setVisibility(View.GONE);
    }

    return emptyView;
  }

  /**
   * adds or remove the header based on top filter selected.
   */
  private void updateHeader() {
    // The header shows only while no top filter is selected, so it is added back when the filter
    // returns to -1.
    if (headerView != null) {
      if (selectedFilterId == -1) {
        // add back
        adList.addHeaderView(headerView);
      }
      else {
        // remove
        adList.removeHeaderView(headerView);
      }
    }
  }

  /**
   * Apply the central font style to the text
   */
  private void applyTextStyle(TextView textView) {
    final Context context = requireContext();
    int style = Theme.getIntOrDefault(context, "category_list_all_textStyle",
      R.integer.category_list_all_textStyle_default);
    CustomFont.getInstance(context).applyStyle(textView, style);
  }

  /**
   * Shows the loaded rows, or an empty list if there are none
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    final int id = loader.getId();
    switch (id) {
      case CATEGORY_LOADER:

        // An empty cursor swaps in a blank MergeAdapter so the headers and section views are
        // hidden and only the empty view shows. Rows are always handed to categoryAdapter, so it
        // can render them once the full adapter is set again.
        if (!data.moveToFirst()) {
          adList.setAdapter(new MergeAdapter());
        }
        else {
          adList.setAdapter(mergeAdapter);
        }
        categoryAdapter.changeCursor(data);
        // Replaces the loading state (1) set by restartLoader.
        adList.setEmptyState(0);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.category_list, container, false);
  }

  @Override
  public void onCategorySelected(long categoryId, boolean allLeaves) {

    // start (replace) the filter fragment since there could be another filter subcategories
    // or start the detail fragment that will handle category detail

    final Category c = createCategory(categoryId);
    // A category with children opens the filter screen for another level, unless allLeaves asks
    // for every leaf at once. For example, id 42 with children and allLeaves false opens
    // getFilterClass() with category "42".
    boolean addFilterFrag = c.hasChildren(requireContext()) && !allLeaves;
    final Nav nav = Nav.forClass(addFilterFrag ? getFilterClass() : getDetailClass());
    // The id is passed as text. The receiving screen reads it through nav.getCategory().
    nav.setCategory(categoryId + "");
    if (allLeaves) {
      nav.setAllLeaves(true);
    }
    ReplaceInfoUtil.openNav(nav);
  }

  protected Category createCategory(long categoryId) {
    return new Category(getCategoryType(), categoryId);
  }

  protected abstract Class getDetailClass();

  protected abstract String getCategoryType();

  @Override
  public void onResume() {
    super.onResume();

    if (adList != null) {
      adList.resumeAds();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (adList != null) {
      adList.pauseAds();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // set up view
    initContent();

    try {
      categoryListener = this;
    } catch (Exception e) {
      throw new ClassCastException(getActivity().toString()
        + " must implement OnCategorySelectedListener");
    }
  }

  protected abstract Drawable getPlaceholderDrawable();

  protected void initFilterTabs(View rootView) {
    if (rootView == null) {
      return;
    }

    filterTabStrip = rootView.findViewById(R.id.filter_tabs);

    filterTabStrip.setVisibility(View.VISIBLE);
    // If the nav's top filter is not in ids, the first tab stays selected. If an id repeats, its
    // last index wins.
    selectedFilterIndex = 0;

    final int currentFilterId = getNav().getTopFilter();

    final long[] ids = TopFilter.getFilterIds(true);
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == currentFilterId) {
        selectedFilterIndex = i;
      }
    }

    filterTabStrip.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {

      @Override
      public void onFilterChanged(long filterId, int item) {

        selectedFilterId = filterId;
        selectedFilterIndex = item;

        updateHeader();

        // The header is updated first, then the rows are reloaded with the new selectedFilterId.
        restartLoader();
      }
    });

    // This is posted so the strip selects the tab after this method returns and the view has been
    // attached.
    filterTabStrip.post(new Runnable() {

      @Override
      public void run() {
        filterTabStrip.setCurrentItem(selectedFilterIndex);
      }
    });
  }

  /**
   * Restart loader with new content
   */
  protected void restartLoader() {
    // set adapter empty state to loading
    adList.setEmptyState(1);
    // restart loader with new content
    LoaderManager.getInstance(this).restartLoader(CATEGORY_LOADER, null, this);
  }

  public Drawable getEmptyDrawable() {
    Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(this.requireContext());
    builder.setResource(R.drawable.category_empty);
    return builder.build();
  }

  public String getEmptyTitle() {
    return this.getString(R.string.azimov_no_categories_title);
  }

  public String getEmptyMessage() {
    return this.getString(R.string.azimov_no_categories_message);
  }

  protected abstract Class getFilterClass();
}
