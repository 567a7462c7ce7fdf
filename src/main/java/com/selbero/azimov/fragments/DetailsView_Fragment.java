/*
 * Shows a detail screen with a header that collapses as the first tab scrolls, a tabbed pager of
 * sections, an optional blurred header background, and a profile-picture flow through gallery,
 * camera, social login or picture clearing. onViewCreated finds the views, creates the details and
 * tab controllers, and runs loadDetails on a background executor. loadDetails builds the sections
 * and posts onSectionsReady to the main thread, which binds the header and registers a one-shot
 * pre-draw listener. That listener measures the header, builds the pager and restores a collapsed
 * header. Bus events drive header movement, content fading and title alpha, and arrive only
 * between onResume and onPause. Image results are decoded on worker threads and handed back to the
 * main thread to set the header bitmap, start a blur task and upload the picture.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.util.KeyboardListener;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.DetailsScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.AzimovScrollView;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DetailsView so the controller created by the screen component can call back into the
 * fragment through methods such as onSectionChanged, getWindowToken and getFragmentReference.
 */
public class DetailsView_Fragment
  extends AzimovFragmentImpl
  implements DetailsView
{
  
  /**
   * Camera permission helper. When it is missing, it is requested with request code 8, and
   * onRequestPermissionsResult opens the camera once it is granted.
   */
  private final DangerousPermissionHelper cameraPermission;
  
  /**
   * Static, so it is shared by every instance. onResume reloads the sections once when it is set,
   * then clears it.
   */
  public static boolean refreshOnResume;
  
  @Nullable
  private KeyboardListener keyboardListener;
  
  @NonNull
  private final Handler mainHandler;
  
  /**
   * Storage permission helper, used with request code 7 for the gallery path and 6 alongside the
   * camera request.
   */
  private final DangerousPermissionHelper storagePermission;
  
  /**
   * Set to true on the main thread only after onSectionsReady has bound the header.
   */
  private final AtomicBoolean sectionsLoaded;
  
  private View backgroundView;
  
  private ImageView backgroundImage;
  
  private View headerContainer;
  
  private ViewGroup contentContainer;
  
  private PagerAdapter pagerAdapter;
  
  private View tabSeparator;
  
  private View bottomSeparator;
  
  private PagerSlidingTabStrip tabStrip;
  
  private ViewPager viewPager;
  
  /**
   * Runs once: it removes itself after its first call. onDestroy also removes it in case it never
   * fired.
   */
  private ViewTreeObserver.OnPreDrawListener preDrawListener;
  
  /**
   * While true, onScrollChanged ignores scroll events, so the header stays put while the keyboard
   * is up.
   */
  private boolean keyboardShown;
  
  @Nullable
  private File tempImageFile;
  
  @Nullable
  private Bitmap pendingBitmap;
  
  @Nullable
  private String pendingImagePath;
  
  @Nullable
  private DetailsController detailsController;
  
  @Nullable
  private DetailsTabController tabController;
  
  @Nullable
  protected DetailScreenComponent screenComponent;
  
  /**
   * Stays 0 until the pre-draw listener measures the header. Both getHeaderOffset and the pager's
   * page padding depend on it.
   */
  private int headerHeight;
  
  /**
   * The permission helpers are built here, before any Context exists, because they only hold the
   * permission name.
   */
  public DetailsView_Fragment()
  {
    sectionsLoaded = new AtomicBoolean(false);
    keyboardShown = false;
    mainHandler = new Handler(Looper.getMainLooper());
    cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    storagePermission = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }
  
  /**
   * Runs on the main thread from onSectionsReady. It styles the header, inserts the header section
   * view and starts the blur load. It registers the pre-draw listener last, so the header is
   * measured only after the section view is in the hierarchy.
   */
  private void bindHeaderSection()
  {
    if (getView() == null) {
      return;
    }
    // With a single tab, the separator above the pager has nothing to separate.
    if (tabController.getTabCount() < 2) {
      tabSeparator.setVisibility(View.GONE);
    }
    // The bottom separator is kept only with a transparent action bar.
    if (!hasTransparentActionBar())
    {
      bottomSeparator.setVisibility(View.GONE);
    }
    Theme.DrawableBuilder headerContainerBuilder = Theme.DrawableBuilder
      .create(getActivity());
    headerContainerBuilder.setResource(R.color.D);
    headerContainer.setBackground(headerContainerBuilder.build());
    DetailsSection header = detailsController.getHeaderSection();
    if (header != null)
    {
      // A camera file restored in onCreate is decoded again off the main thread, so the header
      // shows the photo taken before recreation.
      if (tempImageFile != null) {
        ThreadManager.getDefaultExecutor().execute(this::loadTempImage);
      }
      View sectionView = header.getView(contentContainer);
      
      // Inserted at index 1, so whatever the layout placed at index 0 stays first.
      contentContainer.addView(sectionView, 1);
      loadBlurredBackground(header);
      // The header is added outside the fragment's lifecycle dispatch, so an observer header gets
      // onCreate(null) and onStart by hand.
      if ((header instanceof LifeCycleObserver))
      {
        LifeCycleObserver section = (LifeCycleObserver)header;
        section.onCreate(null);
        section.onStart();
      }
    }
    headerContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
  }
  
  private void attachKeyboardListener(@NonNull View view)
  {
    KeyboardListener.SoftKeyboardToggleListener toggleListener = keyboardVisible -> onKeyboardToggled(keyboardVisible);
    // The listener is only built when the view has a tree observer. Otherwise the keyboard state
    // stays false.
    if (view.getViewTreeObserver() != null) {
      keyboardListener = new KeyboardListener(view, requireActivity(), toggleListener);
    }
  }
  
  private void setupMediaPlayer()
  {
    // Needs getView(), so it must run after the view exists. It is called from onViewCreated.
    addLifeCycleObserver(new MediaPlayerControllerImpl(getView(), getActivity()));
  }
  
  /**
   * Called from the pre-draw listener once headerHeight is known, because the pages use it as top
   * padding. DetailsPager reads the tab count once, so a new adapter is needed whenever the tabs
   * change.
   */
  private synchronized void setupPager()
  {
    Theme.GetDimension allCapsDimension = Theme.GetDimension.create(getContext());
    allCapsDimension.setResource(R.integer.K);
    // The tab strip is all caps only when the resolved theme integer equals exactly 1.
    tabStrip.setAllCaps(allCapsDimension.resolveInteger().intValue() == 1);
    pagerAdapter = createPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // With fewer than two pages the strip is hidden and no page listener is installed, so tab
    // selection never collapses the header.
    if (pagerAdapter.getCount() < 2)
    {
      tabStrip.setVisibility(View.GONE);
    }
    else
    {
      PagerStripUtil.setupTabStrip(tabStrip, "details_");
      tabStrip.setViewPager(viewPager);
      tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
      {
        @Override
        public void onPageScrollStateChanged(int state) {}
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        
        @Override
        public void onPageSelected(int position)
        {
          // Any tab after the first collapses the header, and returning to the first expands it.
          // The controller is told which tab is visible in both cases.
          if (position > 0) {
            DetailsView_Fragment.this.collapseHeader();
          } else {
            DetailsView_Fragment.this.expandHeader();
          }
          tabController.onTabVisible(position);
        }
      });
    }
    tabStrip.setShouldExpand(true);
    
    Nav params = getNav();
    int pagerPosition = 0;
    if (params != null)
    {
      String targetTabId = params.getTab();
      // Only an all-digit tab id is looked up. For example, "3" goes to getTabIndex("3"), while ""
      // or "abc" keeps page 0.
      if ((!TextUtils.isEmpty(targetTabId)) && (TextUtils.isDigitsOnly(targetTabId))) {
        pagerPosition = tabController.getTabIndex(targetTabId);
      }
    }
    // Moving to a later page fires onPageSelected, which reports the tab. Staying on page 0 fires
    // no change, so the first tab is reported directly.
    if (pagerPosition > 0) {
      viewPager.setCurrentItem(pagerPosition);
    } else {
      tabController.onTabVisible(0);
    }
  }
  
  private boolean hasTransparentActionBar()
  {
    // True only when the fragment is attached, is not slave (isSlave), and the config flag is on.
    // Several header and title steps are skipped when it is false.
    return (getActivity() != null) && (!isSlave()) && (CONFIG.isDetailsTransparentActionBarEnabled());
  }
  
  private void updateBackgroundDrawable()
  {
    // Resolved with the application context, so it does not depend on the fragment still being
    // attached.
    Theme.DrawableBuilder backgroundBuilder = Theme.DrawableBuilder
      .create(Controller.getAppContext());
    backgroundBuilder.setResource(R.color.x);
    Reflect.setBackgroundCompat(backgroundView, backgroundBuilder.build());
  }
  
  @WorkerThread
  private void loadTempImage()
  {
    Bitmap bitmap = ImageUtil.decodeFileDefault(tempImageFile);
    postHeaderBitmap(bitmap);
    updateHeaderBackground(tempImageFile.getPath(), bitmap);
  }
  
  /**
   * Callback of the URL bitmap load. The header is held weakly, so a discarded view is not kept
   * alive. A bitmap served from memory is blurred on the calling thread; otherwise the blur runs
   * on the secondary executor. reqUrl becomes the blur cache key.
   */
  private void onBlurLoaded(WeakReference<View> headerRef, String reqUrl, String param, @Nullable Bitmap backgroundImage, boolean fromMemory)
  {
    View header = headerRef.get();
    if ((backgroundImage == null) || (header == null)) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    Runnable task = buildBackgroundTask(reqUrl, backgroundImage, Controller.getAppContext());
    if (fromMemory) {
      task.run();
    } else {
      ThreadManager.getSecondaryExecutor().execute(task);
    }
  }
  
  private void onKeyboardToggled(boolean keyboardVisible)
  {
    // The title turns fully opaque only when the keyboard goes from hidden to shown. Hiding it
    // leaves the title as is until the next scroll event.
    if ((keyboardVisible) && (!keyboardShown)) {
      setTitleAlpha(1.0F);
    }
    keyboardShown = keyboardVisible;
  }
  
  @AnyThread
  private void onSectionsReady()
  {
    if (getActivity() == null) {
      return;
    }
    bindHeaderSection();
    
    sectionsLoaded.set(true);
    
    postHeaderUpdate();
    
    getActivity().invalidateOptionsMenu();
  }
  
  private void showMessageDialog()
  {
    // Shown after a failed upload. Its single neutral button only dismisses it.
    new AlertDialog.Builder(getActivity()).setMessage(R.string.m1).setNeutralButton(R.string.d2, (dialog, which) -> dialog.dismiss()).create()
    
      .show();
  }
  
  @WorkerThread
  private void handleImageResult(int requestCode, Intent data, int resultCode)
  {
    // Image picked from the gallery
    if ((requestCode == 1223) && (data != null))
    {
      Uri targetUrl = data.getData();
      pendingImagePath = ImageUtil.getGalleryPath(targetUrl);
      // When the URI resolves to a file path the file is decoded. Otherwise the URI is decoded,
      // and with storage permission the bitmap is saved so there is a path to upload. Without
      // permission, denial is reported with a one-element denied array and the path stays null.
      if (pendingImagePath != null)
      {
        pendingBitmap = ImageUtil.decodeFileDefault(new File(pendingImagePath));
      }
      else
      {
        pendingBitmap = ImageUtil.decodeUriDefault(targetUrl);
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
          storagePermission.handleDenied(new int[] { PackageManager.PERMISSION_DENIED }, getActivity());
        }
        else
        {
          pendingImagePath = ImageUtil.saveBitmapToFile(pendingBitmap);
        }
      }
      applyPendingImage();
    }
    // Image taken with the camera
    else if ((requestCode == 13242) && (resultCode == Activity.RESULT_OK))
    {
      if (tempImageFile != null) {
        try
        {
          pendingBitmap = ImageUtil.decodeFileDefault(tempImageFile);
          // Only portrait images are cropped to a circle. For example, 1080x1920 becomes circular,
          // while 1920x1080 or a square image is kept as is.
          if ((pendingBitmap != null) && (pendingBitmap.getHeight() > pendingBitmap.getWidth())) {
            pendingBitmap = ImageUtil.getCircleBitmap(pendingBitmap);
          }
          pendingImagePath = tempImageFile.getPath();
          applyPendingImage();
        }
        catch (IllegalArgumentException e)
        {
          // A decode IllegalArgumentException is only logged, and no image is applied or uploaded.
          Log.verbose("DetailsView_Fragment", e.getMessage());
        }
      }
    }
  }
  
  private void loadDetails()
  {
    if ((getActivity() == null) || (Database.getSqliteDb() == null) ||
      (detailsController == null)) {
      return;
    }
    detailsController.createSections();
    tabController.loadTabs(detailsController.getDetailsType());
    tabController.setSections(detailsController.getSections());
    mainHandler.post(this::onSectionsReady);
  }
  
  @AnyThread
  private void pushHeaderBitmap(@Nullable Bitmap backgroundImage)
  {
    DetailsController controller = detailsController;
    if ((controller != null))
    {
      HeaderSectionImpl section = controller.getHeaderSection();
      if (section != null) {
        section.setHeaderBitmap(backgroundImage);
      }
    }
    else
    {
      BusProvider.post(new RefreshDetailSections());
    }
  }
  
  private void onUploadResult(Boolean success)
  {
    if (getActivity() == null) {
      return;
    }
    if ((success == null) || (!success.booleanValue())) {
      Util.runOnMainThread(() -> showMessageDialog());
    } else if (tempImageFile != null) {
      tempImageFile.delete();
      tempImageFile = null;
    }
  }
  
  private void openCamera()
  {
    final ImageUtil.OpenCameraResult result = ImageUtil.openCameraIntent(requireContext(), getString(R.string.P1));
    if ((result.intent != null) && (result.file != null))
    {
      tempImageFile = result.file;
      startActivityForResult(result.intent, 13242);
    }
    else
    {
      AlertUtil.createToast().setMessage(result.message).show();
    }
  }
  
  @AnyThread
  private synchronized void reloadSections()
  {
    loadBlurredBackground(detailsController.getHeaderSection());
    detailsController.refreshSections();
    tabController.setSections(detailsController.getSections());
  }
  
  /**
   * Only acts when the first tab is an AzimovScrollView that cannot scroll and the header is
   * currently shifted up. Scrollable content moves the header through scroll events instead.
   */
  private void expandHeader()
  {
    View currentView = tabController.getTabView(0);
    if ((currentView instanceof AzimovScrollView))
    {
      AzimovScrollView scrollView = (AzimovScrollView)currentView;
      if ((!scrollView.canScroll()) && (headerContainer.getTranslationY() < 0.0F))
      {
        // A 300 ms slide back to 0, a fade-in of the content, and the action-bar title hidden
        // again.
        headerContainer.animate().translationY(0.0F).setDuration(300L)
          .setInterpolator(new AccelerateInterpolator()).start();
        contentContainer.animate().alpha(1.0F).setDuration(300L)
          .setInterpolator(new AccelerateInterpolator()).start();
        setTitleAlpha(0.0F);
      }
    }
  }
  
  private void restoreHeaderPosition()
  {
    if ((viewPager != null) && (viewPager.getCurrentItem() > 0))
    {
      headerContainer.setTranslationY(getHeaderOffset());
      contentContainer.setAlpha(0.0F);
      resetScrollOffset();
      setTitleAlpha(1.0F);
    }
  }
  
  private void collapseHeader()
  {
    headerContainer.animate().translationY(getHeaderOffset()).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
    contentContainer.animate().alpha(0.0F).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
    
    resetScrollOffset();
    setTitleAlpha(1.0F);
  }
  
  private void setTitleAlpha(float val)
  {
    if (!hasTransparentActionBar()) {
      return;
    }
    CharSequence t = getTitle();
    if (t == null) {
      return;
    }
    int textTheme = getResources().getInteger(R.integer.b);
    SpannableStringBuilder builder = CustomFont.getInstance(getContext()).createStyledText(t, textTheme);
    
    int textColor = Theme.getColor(getContext(), R.color.i);
    AlphaForegroundColorSpan span = new AlphaForegroundColorSpan(textColor);
    span.setAlpha(val);
    builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    ActionBar bar = getSupportBar();
    if (bar != null) {
      bar.setTitle(builder);
    }
  }
  
  @WorkerThread
  private void updateHeaderBackground(@Nullable String url, @Nullable Bitmap bitmap)
  {
    HeaderSectionImpl header = detailsController.getHeaderSection();
    if ((bitmap != null) && (header != null) && (CONFIG.isDetailsEnableBlurredBg())) {
      ThreadManager.getSecondaryExecutor().execute(buildBackgroundTask(url, bitmap, Controller.getAppContext()));
    }
  }
  
  @WorkerThread
  private void postHeaderBitmap(@Nullable Bitmap headerBitmap)
  {
    Runnable runnable = () -> pushHeaderBitmap(headerBitmap);
    if (Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(runnable);
    } else {
      runnable.run();
    }
  }
  
  @AnyThread
  private void applyPendingImage()
  {
    if (pendingBitmap == null) {
      return;
    }
    postHeaderBitmap(pendingBitmap);
    
    updateHeaderBackground(pendingImagePath, pendingBitmap);
    
    AttendeeApi.getInstance().uploadProfileImage(pendingImagePath, result -> onUploadResult(result));
  }
  
  private void resetScrollOffset()
  {
    View currentView = tabController.getTabView(0);
    if ((currentView instanceof AzimovScrollView))
    {
      AzimovScrollView scrollView = (AzimovScrollView)currentView;
      scrollView.scrollTo(scrollView.getScrollX(), -getHeaderOffset());
    }
  }
  
  @Nullable
  private String getBlurPictureUrl(boolean blurHeader)
  {
    DataObject header = detailsController.getDataObject();
    return blurHeader ? header.getUrl() : header.getDescription();
  }
  
  @NonNull
  private Runnable buildBackgroundTask(@Nullable String cacheKey, @Nullable final Bitmap bitmap, @NonNull final Context ctx)
  {
    final WeakReference<View> backgroundViewRef = new WeakReference(headerContainer);
    final WeakReference<ImageView> backgroundImageRef = new WeakReference(backgroundImage);
    
    return () -> {
      Theme.GetDimension radiusDimension = Theme.GetDimension.create(ctx);
      radiusDimension.setResource(R.integer.o);
      Integer blurRadius = radiusDimension.resolveInteger();
      Theme.GetDimension alphaDimension = Theme.GetDimension.create(ctx);
      alphaDimension.setResource(R.integer.n);
      Integer backgroundAlpha = alphaDimension.resolveInteger();
      final Bitmap blurred = ImageUtil.blurBitmap(ctx, bitmap, cacheKey, blurRadius);
      Theme.GetColor colorResolver = Theme.GetColor.create(ctx);
      colorResolver.setResource(R.color.y);
      final Integer backgroundColor = colorResolver.resolve();
      if ((blurred == null) || (blurred.isRecycled())) {
        Util.runOnMainThread(() ->
        {
          View target = backgroundViewRef.get();
          if ((target == null) || (backgroundColor == null)) {
            return;
          }
          target.setBackgroundColor(backgroundColor.intValue());
        });
      } else {
        Util.runOnMainThread(() ->
        {
          View target = backgroundViewRef.get();
          ImageView backgroundImage = backgroundImageRef.get();
          if ((target == null) || (backgroundImage == null)) {
            return;
          }
          if (backgroundColor != null) {
            target.setBackgroundColor(backgroundColor.intValue());
          }
          // BitmapDrawable alpha takes 0 to 255, and the value comes from the theme integer.
          BitmapDrawable backgroundDrawable = new BitmapDrawable(ctx.getResources(), blurred);
          backgroundDrawable.setAlpha(backgroundAlpha.intValue());
          // Width becomes MATCH_PARENT while the current height is kept, so the image does not
          // resize to the blurred bitmap.
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, backgroundImage.getHeight());
          backgroundImage.setLayoutParams(layoutParams);
          
          backgroundImage.setImageDrawable(backgroundDrawable);
        });
      }
    };
  }
  
  private int getHeaderOffset()
  {
    ActionBar actionBar = getSupportBar();
    int actionBarHeight = actionBar == null ? 0 : actionBar.getHeight();
    
    int topPadding = !hasTransparentActionBar() ? 0 : actionBarHeight;
    int bottomPadding = tabStrip.isShown() ? Util.dpToPx(48) : 0;
    return -headerHeight + topPadding + bottomPadding;
  }
  
  private PagerAdapter createPagerAdapter()
  {
    return new DetailsPager(this);
  }
  
  private void postHeaderUpdate()
  {
    mainHandler.post(this::updateBackgroundDrawable);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 63)
    {
      if (resultCode == 24525)
      {
        // Without storage permission it requests code 7, and onRequestPermissionsResult turns a
        // grant into the same gallery pick.
        if (storagePermission.hasPermission()) {
          ImageUtil.pickImageFromGallery(this, 1223);
        } else {
          storagePermission.requestPermission(R.string.y3, this, 7);
        }
      }
      else if (resultCode == 644)
      {
        if (cameraPermission.hasPermission()) {
          openCamera();
        } else {
          cameraPermission.requestPermission(R.string.x3, this, 8);
          storagePermission.requestPermission(R.string.w3, this, 6);
        }
      }
      else if ((resultCode == 9453) && (data != null))
      {
        String type = data.getType();
        if (type != null) {
          try
          {
            // The intent type is upper-cased with Locale.US and matched by enum name. An unknown
            // name throws before the progress dialog is created, so only a log line results.
            SocialNetwork network = SocialNetwork.valueOf(type.toUpperCase(Locale.US));
            
            final DialogFragment dialog = DialogController.showDefaultProgressDialog();
            
            AttendeeApi.getInstance().loginWithNetwork(getActivity(), network, result ->
            {
              // The dialog is dismissed for any result, and the success toast shows only for true.
              if ((result != null) && (result.booleanValue())) {
                AlertUtil.createToast().setMessageResource(R.string.a2).show();
              }
              dialog.dismiss();
            });
          }
          catch (IllegalArgumentException e)
          {
            Log.verbose("DetailsView_Fragment", "onActivityResult: " + e.getMessage());
          }
        }
      }
      else if (resultCode == 734)
      {
        // When offline only a toast appears. Online, the placeholder is shown at once, and a
        // successful clear blanks both stored picture URLs. The toast is routed to the main thread
        // because the callback thread is not fixed.
        if (NetworkUtil.isNetworkAvailable())
        {
          HeaderSectionImpl section = detailsController.getHeaderSection();
          if (section != null) {
            section.refreshPlaceholderImage();
          }
          AttendeeApi.getInstance().clearPictures(result ->
          {
            boolean success = (result != null) && (result.booleanValue());
            if (success)
            {
              Preference pref = Sync.getActivePreference();
              pref.putString2("external_user_picture_url", "");
              pref.putString2("external_user_picture_big_url", "");
            }
            Util.runOnMainThread(() ->
            {
              if (success) {
                AlertUtil.createToast().setMessageResource(R.string.b2).show();
              }
            });
          });
        }
        else
        {
          AlertUtil.createToast().setMessageResource(R.string.I3).show();
        }
      }
    }
    ThreadManager.getDefaultExecutor().execute(() -> handleImageResult(requestCode, data, resultCode));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      String temp = savedInstanceState.getString("state_temp_image_path");
      if (Util.isNotEmpty(temp))
      {
        tempImageFile = new File(temp);
        if (!tempImageFile.exists()) {
          tempImageFile = null;
        }
      }
    }
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    // Read into a local because onDestroy can null the field.
    DetailsController controller = detailsController;
    if (controller != null) {
      controller.prepareMenu(menu);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.i0, container,
      false);
  }
  
  @Override
  public void onDestroy()
  {
    if ((headerContainer != null) && (headerContainer.getViewTreeObserver() != null)) {
      headerContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
    if (detailsController != null) {
      detailsController.destroySections();
    }
    if (tabController != null) {
      tabController.clear();
    }
    detailsController = null;
    tabController = null;
    pagerAdapter = null;
    keyboardListener = null;
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    // Unregistering before super stops scroll and refresh events once paused. The keyboard
    // listener is released but not nulled, and onResume replaces it.
    BusProvider.unregister(this);
    super.onPause();
    if (keyboardListener != null) {
      keyboardListener.release();
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 8)
    {
      if (cameraPermission.isGranted(grantResults)) {
        openCamera();
      } else {
        cameraPermission.handleDenied(grantResults, getActivity());
      }
    }
    else if (requestCode == 7)
    {
      if (storagePermission.isGranted(grantResults)) {
        ImageUtil.pickImageFromGallery(this, 1223);
      } else {
        storagePermission.handleDenied(grantResults, getActivity());
      }
    }
    else if ((requestCode == 6) && (!storagePermission.isGranted(grantResults))) {
      storagePermission.handleDenied(grantResults, getActivity());
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    BusProvider.register(this);
    if (refreshOnResume)
    {
      reloadSections();
      refreshOnResume = false;
    }
    View view = getView();
    if (view != null) {
      attachKeyboardListener(view);
    }
    onDelayedScreenView();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (tempImageFile != null) {
      outState.putString("state_temp_image_path", tempImageFile.getPath());
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (hasTransparentActionBar())
    {
      FragmentActivity activity = getActivity();
      if ((activity instanceof DualPanelActivity)) {
        ((DualPanelActivity)activity).resetActionBar();
      }
    }
  }
  
  @Nullable
  @Override
  public CharSequence getTitle()
  {
    CharSequence title = super.getTitle();
    Nav nav = getNav();
    if ((title == null) && (nav != null))
    {
      DataObject dataObject = nav.getDataObject();
      if (dataObject != null) {
        title = dataObject.name();
      }
    }
    return title;
  }
  
  @NonNull
  @Override
  public WeakReference<Fragment> getFragmentReference()
  {
    return new WeakReference(this);
  }
  
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    
    screenComponent = Product.getInstance().getScreenComponent(DetailScreenComponent.class);
    
    backgroundView = view.findViewById(R.id.n5);
    headerContainer = view.findViewById(R.id.m0);
    contentContainer = view.findViewById(R.id.p0);
    backgroundImage = headerContainer.findViewById(R.id.o0);
    tabSeparator = view.findViewById(R.id.w0);
    bottomSeparator = view.findViewById(R.id.n0);
    tabStrip = view.findViewById(R.id.v0);
    viewPager = view.findViewById(R.id.t0);
    detailsController = screenComponent.createDetailsController(this);
    tabController = new DetailsTabControllerImpl();
    
    preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
      @Override
      public boolean onPreDraw()
      {
        headerHeight = headerContainer.getHeight();
        setupPager();
        restoreHeaderPosition();
        headerContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    };
    ThreadManager.getDefaultExecutor().execute(this::loadDetails);
    setHasOptionsMenu(true);
    setupMediaPlayer();
    setTitleAlpha(0.0F);
  }
  
  @NonNull
  @Override
  public BottomBarView getBottomBar()
  {
    return BottomBarUtil.findBottomBar(getView(), R.id.x);
  }
  
  @Subscribe
  public void onAttendeeProfileUpdate(AttendeeApi.OnAttendeeProfileUpdated localProfile)
  {
    Nav nav = getNav();
    if ((nav != null) && (nav.getId() == AttendeeApi.getInstance().getAttendeeId())) {
      reloadSections();
    }
  }
  
  @Subscribe
  public void onRefreshPagerTitles(RefreshPagerTitles event)
  {
    if ((tabStrip != null) && (viewPager != null) && (viewPager.getAdapter() != null)) {
      tabStrip.notifyDataSetChanged();
    }
  }
  
  @Subscribe
  public void onScrollChanged(OnDetailListScrollEvent scrollEvent)
  {
    if ((viewPager.getCurrentItem() == 0) && (!keyboardShown))
    {
      int scrollPadding = getHeaderOffset();
      int translationY = MathUtil.clampInt(-scrollEvent.getScrollY(), scrollPadding, 0);
      
      headerContainer.setTranslationY(translationY);
      
      // Dividing the negative translation by the negative offset gives the collapse fraction,
      // clamped to 0..1.
      float alphaLimit = MathUtil.clampFloat(headerContainer.getTranslationY() / scrollPadding, 0.0F, 1.0F);
      
      contentContainer.setAlpha(1.0F - alphaLimit);
      
      // The title only fades in over the last fifth of the header collapse
      float alpha = MathUtil.clampFloat(5.0F * alphaLimit - 4.0F, 0.0F, 1.0F);
      setTitleAlpha(alpha);
    }
  }
  
  protected void onDelayedScreenView()
  {
    if ((getNav() == null) || (getView() == null)) {
      return;
    }
    ScreenViewUtil.trackDetailScreenView(new DetailsScreenView(getNav()));
  }
  
  @Subscribe
  public void refreshSections(RefreshDetailSections event)
  {
    reloadSections();
  }
  
  @Override
  public void showBottomBar()
  {
    getBottomBar().setVisibility(View.VISIBLE);
  }
  
  @Override
  public void onSectionChanged(DetailsSection section)
  {
    // the section's rows changed: lay the page out again
    View view = getView();
    if (view != null) {
      view.requestLayout();
    }
  }

  @Nullable
  @Override
  public IBinder getWindowToken()
  {
    View view = getView();
    if (view == null) {
      return null;
    }
    return view.getWindowToken();
  }
  
  @NonNull
  @Override
  public FragmentPlacement getPlacement()
  {
    return FragmentPlacement.SLAVE;
  }
  
  @Override
  protected boolean isThemed()
  {
    return false;
  }
  
  /**
   * Skipped for a null section or when blurred backgrounds are off. The style option
   * blur_picture_big equal to "1" picks the URL, and any other value, including the default "0",
   * picks the description. Nothing is loaded for an empty result. The request is sized to the
   * header's current measured size.
   */
  private void loadBlurredBackground(DetailsSection section)
  {
    if ((section != null) && (CONFIG.isDetailsEnableBlurredBg()))
    {
      String url = getBlurPictureUrl(section.getStyleOptions().optString("blur_picture_big", "0").equals("1"));
      if (Util.isNotEmpty(url))
      {
        WeakReference<View> headerRef = new WeakReference(headerContainer);
        ImageUtil.LoadBitmapFromUrl req = ImageUtil.LoadBitmapFromUrl.of(url, (u, bitmap, fromMemory) -> onBlurLoaded(headerRef, url, u, bitmap, fromMemory));
        

        req.setSize(headerContainer.getMeasuredWidth(), headerContainer.getMeasuredHeight());
        req.execute();
      }
    }
  }
  
  private static class DetailsPager
    extends PagerAdapter
  {
    @NonNull
    private final WeakReference<DetailsView_Fragment> fragmentRef;
    int pageCount = 0;
    
    private DetailsPager(@NonNull DetailsView_Fragment fragment)
    {
      if (fragment.tabController != null) {
        pageCount = fragment.tabController.getTabCount();
      }
      fragmentRef = new WeakReference(fragment);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      // Pages are the views themselves, so the object can be removed directly.
      container.removeView((View)object);
    }
    
    @Override
    public void finishUpdate(ViewGroup container)
    {
      super.finishUpdate(container);
    }
    
    @Override
    public int getCount()
    {
      return pageCount;
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
      // Returns "" once the fragment is gone.
      DetailsView_Fragment fragment = fragmentRef.get();
      if (fragment != null) {
        return fragment.tabController.getTabTitle(position);
      }
      return "";
    }
    
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
      DetailsView_Fragment fragment = fragmentRef.get();
      if (fragment != null)
      {
        int scrollPadding = fragment.getHeaderOffset();
        int paddingTop = fragment.headerHeight;
        if (position > 0) {
          paddingTop += scrollPadding;
        }
        View target = fragment.tabController.createTabView(fragment.requireContext(), position, paddingTop);
        if (position == 0) {
          fragment.onScrollChanged(new OnDetailListScrollEvent(target.getScrollY()));
        }
        container.addView(target);
        return target;
      }
      return new Object();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }
    
    @Override
    public void startUpdate(ViewGroup container)
    {
      super.startUpdate(container);
    }
  }
}
