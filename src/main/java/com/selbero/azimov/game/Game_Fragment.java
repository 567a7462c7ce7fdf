/*
 * Tabbed game screen. When the view is created it fetches the tabs from GameApi. Then it adds a
 * header fragment, a floating code-entry menu and a bottom bar, whose contents depend on CONFIG
 * flags and on whether an attendee is logged in. The fragment registers with the event bus at the
 * end of onViewCreated and unregisters in onDestroyView. Login and profile events rebuild the
 * whole screen through refreshTabs, while a tab-list event only swaps the adapter's tabs. A code
 * is entered through GameCodeDialog, either typed or scanned with the camera, or comes from a scan
 * result stored in preferences, which onResume redeems and then clears.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.helper.BottomSheetRequestHelper;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

public class Game_Fragment extends AbsTabsPager_F {

  /**
   * Passed to the code dialog in startScanner, and checked in onRequestPermissionsResult before
   * the scanner is shown.
   */
  private final DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
  /**
   * One dialog instance serves every entry path: the single add button, the expanded menu items
   * and the bottom-bar scan item.
   */
  private final GameCodeDialog codeDialog = new GameCodeDialog();

  /**
   * Holds the tabs from the last successful fetch. When fetchTabs throws, the assignment is
   * skipped and the old value stays, so this is null until a fetch succeeds.
   */
  private ArrayList<GameTab> tabs;

  /**
   * Set only in createPagerAdapter and null before that, which onGameTabsUpdated checks.
   */
  private GameTabsPagerAdapter tabsAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.m0, container, false);
  }

  @Override
  public void onDestroyView() {
    // Matches the register call at the end of onViewCreated, so each view lifetime registers once
    // and stops receiving events once its view is gone.
    BusProvider.unregister(this);
    super.onDestroyView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only results for request code 8 are handled here; results for any other code reach only the
    // superclass.
    if (requestCode == 8) {
      if(cameraPermission.isGranted(grantResults)) {
        // Once the permission is granted, the scanner opens without asking the user to choose
        // again.
        codeDialog.showCodeScanner();
      } else {
        // Let the helper handle the outcome
        cameraPermission.handleDenied(grantResults, getActivity());
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Check for handling the result of a code scan
    // If so add the code as redeemed
    final String code = Prefs.getDefault().getString2("pref_scanner_code", "");
    // A stored scan result is redeemed here. The key is removed below whether or not a code was
    // found, so a later onResume cannot redeem the same code twice.
    if (Util.isNotEmpty(code)) {
      // Redeem the code
      GameCodeHelper codeHelper = new GameCodeHelper();
      codeHelper.addCode(code);
    }
    // Clear
    Prefs.getDefault().remove2("pref_scanner_code");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    final AzimovTextView errorLabel = view.findViewById(R.id.Q0);
    // Make sure we can access the GAME Actions endpoints before creating adapter / pager
    try {
      // When fetchTabs throws GameActionsNoPermissionException, tabs is left unchanged,
      // super.onViewCreated is skipped for this view, and the error label is shown instead.
      tabs = GameApi.getInstance().fetchTabs();
      errorLabel.setVisibility(View.GONE);
      super.onViewCreated(view, savedInstanceState);
    } catch (GameActionsNoPermissionException e) {
      errorLabel.setVisibility(View.VISIBLE);
      errorLabel.setText(getString(R.string.q5));
    }
    // Add the scoreboard
    final GameHeader_F header = new GameHeader_F();
    // The header is added whether or not the fetch succeeded.
    final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    ft.replace(R.id.X1, header);
    ft.commit();
    // Both setups run on both paths and read the login state and CONFIG again on each call.
    setupFab(view);
    setupBottomBar(view);
    // Send the Bluetooth action if beacons are enabled for a logged in attendee
    if (isAttendeeMode()) {
      // ENABLE_BLUETOOTH is sent only when the user is logged in and the beacon component reports
      // that it is enabled. It is sent again each time the view is created under those conditions.
      if (Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isEnabled()) {
        GameApi.getInstance().sendAction(GameActionType.ENABLE_BLUETOOTH);
      }
    }
    // Listen to events
    BusProvider.register(this);
  }

  @Override
  protected PagerAdapter createPagerAdapter() {
    // The child fragment manager keeps the tab pages nested inside this fragment. The adapter is
    // also kept so onGameTabsUpdated can replace its tabs later.
    tabsAdapter = new GameTabsPagerAdapter(getChildFragmentManager(), tabs);
    return tabsAdapter;
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
    // Login changes attendee mode, which the adapter, FAB and bottom bar all read, so the whole
    // screen is rebuilt.
    refreshTabs();
  }

  @Subscribe
  public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated onAttendeeProfileUpdated) {
    refreshTabs();
  }

  @Subscribe
  public void onGameTabsUpdated(OnGameTabsUpdated onGameTabsUpdated) {
    final ArrayList<GameTab> gameTabs = onGameTabsUpdated.getTabs();
    // Nothing is done until createPagerAdapter has run, since tabsAdapter is only assigned there.
    if (tabsAdapter == null) {
      return;
    }
    tabsAdapter.setTabs(gameTabs);
    // The strip shows only when there is more than one tab; for example, 1 tab hides it and 3 tabs
    // show it. gameTabs must not be null, because size() is called on it.
    tabStrip.setVisibility(gameTabs.size() > 1 ? View.VISIBLE : View.GONE);
    tabStrip.refresh();
    tabsAdapter.notifyDataSetChanged();
  }

  private void onMenuManualClick(FloatingActionsMenu menu, View v) {
    // The menu is collapsed before the edit box opens so it is not left expanded behind the
    // dialog.
    menu.collapse();
    codeDialog.showCodeEditBox(requireActivity());
  }

  private void startScanner(View v) {
    codeDialog.showCodeChoice(requireContext(), cameraPermission, this);
  }

  private void onLeaderboardClick(View v) {
    // The leaderboard opens directly when CONFIG forces it or the attendee can list attendees.
    // Otherwise the opt-in request is shown; for example, force=false and canList=false leads to
    // showSyncRequest.
    if (!CONFIG.isActionsForceLeaderboardEnabled() && !AttendeeApi.getInstance().canListAttendees()) {
      showSyncRequest();
    } else {
      ReplaceInfoUtil.openNav(new Nav("/leaderboard"));
    }
  }

  /**
   * Does nothing when the fragment has no view, since every step below looks up views.
   */
  private void refreshTabs() {
    final View view = getView();
    if (view == null) {
      return;
    }
    final AzimovTextView errorLabel = view.findViewById(R.id.Q0);
    // Make sure we can access the GAME Actions endpoints before creating adapter / pager
    try {
      // Unlike onViewCreated, the pager is rebuilt even when this fetch fails, using the tabs from
      // the last successful fetch; it is skipped while no fetch has succeeded.
      tabs = GameApi.getInstance().fetchTabs();
      errorLabel.setVisibility(View.GONE);
    } catch (GameActionsNoPermissionException e) {
      errorLabel.setVisibility(View.VISIBLE);
      errorLabel.setText(getString(R.string.q5));
    }
    if (tabs != null) {
      initPager(view);
    }
    setupFab(view);
    setupBottomBar(view);
  }

  private void showSyncRequest() {
    // The callback gets the user's choice. Opting in clears the attendee-list opt-out and opting
    // out sets it. The profile list dialog is then shown, and the leaderboard opens afterwards
    // only if listing is now allowed.
    new BottomSheetRequestHelper().showRequest(SEMANTICS.actionNoPermissionMessage(), this, optIn -> {
      Sync.setAttendeeListOptOut(!optIn);
      Settings_Fragment.showProfileListDialog(optIn, () -> {
        if (AttendeeApi.getInstance().canListAttendees()) {
          ReplaceInfoUtil.openNav(Nav.forPath("/leaderboard"));
        }
      });
    });
  }

  /**
   * Only FloatingActionButton instances are coloured. Each colour is applied only if its theme
   * resource resolves to a non-null value; otherwise the button keeps its current colour.
   */
  private void styleFab(View fab) {
    if (fab instanceof FloatingActionButton) {
      final FloatingActionButton button = (FloatingActionButton) fab;
      final Theme.GetColor normalColor = Theme.GetColor.create(getContext());
      normalColor.setResource(R.color.U);
      Integer normal = normalColor.resolve();
      if (normal != null) {
        button.setColorNormal(normal);
      }
      final Theme.GetColor pressedColor = Theme.GetColor.create(getContext());
      pressedColor.setResource(R.color.V);
      Integer pressed = pressedColor.resolve();
      if (pressed != null) {
        button.setColorPressed(pressed);
      }
    }
  }

  /**
   * Uses reflection to access the menu's internal colour adjustments
   * for the plus button.
   *
   * @param menu
   */
  private void styleFloatingMenu(FloatingActionsMenu menu) {
    // Fields are looked up by name on the menu's runtime class. If either lookup or write fails,
    // the exception is logged at debug level and that colour is left unchanged; the normal and
    // pressed colours are handled independently.
    final Theme.GetColor normalColor = Theme.GetColor.create(getContext());
    normalColor.setResource(R.color.U);
    Integer normal = normalColor.resolve();
    if (normal != null) {
      try {
        Field expandNodeNormalField = menu.getClass().getDeclaredField("mAddButtonColorNormal");
        expandNodeNormalField.setAccessible(true);
        expandNodeNormalField.setInt(menu, normal);
      } catch (Exception e) {
        Log.debugWithThrowable("Game_Fragment", "styleFloatingMenu", e);
      }
    }
    final Theme.GetColor pressedColor = Theme.GetColor.create(getContext());
    pressedColor.setResource(R.color.V);
    Integer pressed = pressedColor.resolve();
    if (pressed != null) {
      try {
        Field expandNodePressedField = menu.getClass().getDeclaredField("mAddButtonColorPressed");
        expandNodePressedField.setAccessible(true);
        expandNodePressedField.setInt(menu, pressed);
      } catch (Exception e) {
        Log.debugWithThrowable("Game_Fragment", "styleFloatingMenu", e);
      }
    }
  }

  /**
   * Returns true if the config allows the leaderboard
   * to show in the game SDK
   *
   * @return true if show on leaderboard
   */
  private boolean canShowAttendeeList() {
    // Needs the leaderboard enabled in CONFIG, plus either the force flag or the attendee_list
    // restriction permission. For example, enabled=true, force=false and no permission gives
    // false.
    return CONFIG.isActionsEnableLeaderboard() &&
            (CONFIG.isActionsForceLeaderboardEnabled() || Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list));
  }

  private void setupFab(View view) {
    // If scan button is on main view
    boolean canScan = CONFIG.isActionsShowScanButtonOnMain() && !CONFIG.isActionsShowScanButtonInBottomBar() && isAttendeeMode();
    // Get actions menu
    final FloatingActionsMenu menu = view.findViewById(R.id.V1);
    // The menu is visible only when the scan button belongs on the main view rather than in the
    // bottom bar and the user is logged in. The listeners below are attached either way.
    menu.setVisibility(canScan ? View.VISIBLE : View.GONE);
    styleFloatingMenu(menu);
    // Either scan option or manual
    final View addButton = menu.findViewById(R.id.i1);
    styleFab(addButton);
    // Check supported codes from the CONFIG
    JSONArray methods = CONFIG.getGameCodeInputMethods();
    // Exactly one configured method makes the add button act directly. A null or empty list, or
    // one with several methods, falls back to the menu with separate scan and manual buttons. For
    // example, ["scan"] makes the add button open the scanner, and ["scan","manual"] uses the
    // menu.
    if (methods != null && methods.length() == 1) {
      final String method = methods.optString(0);
      // If manual set on add button
      if ("manual".equals(method)) {
        addButton.setOnClickListener(this::onManualClick);
      } else if ("scan".equals(method)) {
        // If scan set the scanner on add button
        addButton.setOnClickListener(this::onScanClick);
      } else {
        // Otherwise show a message
        addButton.setOnClickListener((v) -> AlertUtil.createToast().setMessageResource(R.string.p5).show());
      }
    } else {
      // Use the full menu for the scan option
      final View scanButton = view.findViewById(R.id.W1);
      styleFab(scanButton);
      // Hook into scan button
      scanButton.setOnClickListener((v) -> onMenuScanClick(menu, v));
      // Hook into manual button
      final FloatingActionButton manualButton = view.findViewById(R.id.U1);
      styleFab(manualButton);
      // Add listener
      manualButton.setOnClickListener((v) -> onMenuManualClick(menu, v));
    }
  }

  private void setupBottomBar(View view) {
    final BottomBarView bottomBar = BottomBarUtil.findBottomBar(view, R.id.x);
    if (bottomBar == null) {
      return;
    }
    // Items are cleared first because this also runs from refreshTabs; without clearing, each
    // rebuild would add the items again.
    bottomBar.removeAllItems();
    // A logged-out user sees no bottom bar at all.
    if (!isAttendeeMode()) {
      bottomBar.setVisibility(View.GONE);
      return;
    }
    // Add items
    bottomBar.setVisibility(View.VISIBLE);
    bottomBar.applyTheme();
    // If we have game rules show rules page
    if (CONFIG.isActionsEnableRules()) {
      final BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(getString(R.string.r5), null);
      builder.setOnClickListener((v) -> ReplaceInfoUtil.openNav(new Nav("/game_rules")));
      builder.setBottomBar(bottomBar);
      builder.build();
    }
    // This complements setupFab. When both flags are set, canScan is false there, so the scan
    // entry appears here instead and goes through startScanner's choice dialog, which also takes
    // the camera permission helper.
    if (CONFIG.isActionsShowScanButtonInBottomBar() && CONFIG.isActionsShowScanButtonOnMain()) {
      final BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(getString(R.string.l5), requireContext().getDrawable(R.drawable.I));
      builder.setOnClickListener(this::startScanner);
      builder.hideLabel();
      builder.setBottomBar(bottomBar);
      builder.build();
    }
    // If leader board page
    if (canShowAttendeeList()) {
      final BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(getString(R.string.n5), null);
      builder.setOnClickListener(this::onLeaderboardClick);
      builder.setBottomBar(bottomBar);
      builder.build();
    }
  }

  /**
   * Read on every call, with nothing cached, so each setup reflects the current login state.
   */
  private boolean isAttendeeMode() {
    return AttendeeApi.getInstance().isLoggedIn();
  }

  private void onManualClick(View v) {
    codeDialog.showCodeEditBox(requireActivity());
  }

  private void onScanClick(View v) {
    codeDialog.showCodeScanner();
  }

  private void onMenuScanClick(FloatingActionsMenu menu, View v) {
    menu.collapse();
    codeDialog.showCodeScanner();
  }
}
