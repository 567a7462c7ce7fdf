package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.domain.NavigationUseCase;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import kotlin.Unit;

/**
 * Manages presenting one or two fragments
 * Handles presenting the list, detail as well as any independent activities
 *
 */
public class DualPanelControllerImpl implements DualPanelController {

   /**
    * Represents the current layout mode
    *
    */
   private enum LayoutMode{
      dual, single
   }

   /**
    * fragment manager
    */
   private FragmentManager fragmentManager;

   /**
    * The hosting view
    */
   private DualPanelView view;
   
   /**
    * Current layout mode
    */
   private LayoutMode layoutMode = LayoutMode.single;
   
   /**
    * Create the dual panel
    * 
    * @param view
    * @param manager
    */
   public DualPanelControllerImpl(DualPanelView view, FragmentManager manager) {
      this.view = view;
      this.fragmentManager = manager;
      // In this class the layout mode is computed only here, so it stays fixed for the
      // controller's lifetime.
      updateLayoutMode();
   }

   /**
    * Update the view title
    * @param title
    */
   private void updateTitle(CharSequence title) {
      view.setTitle(title);
   }

   /**
    * Show a routed nav fragment
    */
   private void showNavFragment(Nav nav, Fragment fragment) {
      // a dialog route (/logout_dialog) opens over the current page, as the app's dialogs do;
      // the app's own pages (AzimovFragment, e.g. WebView_Fragment on AzimovDialog_F) stay pages
      if (fragment instanceof DialogFragment && !(fragment instanceof AzimovFragment)) {
         ((DialogFragment) fragment).show(fragmentManager, "logout");
         return;
      }
      showMasterFragment(nav, fragment);
   }

   /**
    * Handle the result from the router
    *
    * @param info the ReplaceInfo
    * @param context the RoutingContext
    */
   private Unit onRouteResult(ReplaceInfo info, RoutingContext context) {
      // Get the fragment from the routing context
      Fragment fragment = null;
      Nav nav;

      // A finished route takes the fragment and path from the router data. Any other state uses
      // the ReplaceInfo as passed.
      if (context.getState() instanceof RoutingState.Finished) {
         // Get fragment from routing context data
         fragment = (Fragment) context.getData().get("fragment");
         // Get rawPath already with params from routing context
         Object rawPath = context.getData().get("rawPath");
         // A missing rawPath gives an empty Nav, not a null one.
         nav = rawPath != null ? new Nav(Uri.parse(rawPath.toString())) : new Nav("");
      } else {
         // fall back to the ReplaceInfo
         fragment = info.getFragment();
         nav = info.getNav();
      }

      // Nothing is shown when neither source supplies a fragment.
      if (fragment != null) {
         Nav finalNav = nav;
         Fragment finalFragment = fragment;
         Util.runOnMainThread(() -> showNavFragment(finalNav, finalFragment));
      }

      return null;
   }

   /**
    * Update the title from the fragment
    * 
    * @param master
    */
   private void updateTitleFromFragment(Fragment master) {
      // Fragments that are not AzimovFragment get an empty title.
      CharSequence title = "";
      if(master instanceof AzimovFragment) {
         title = ((AzimovFragment) master).getTitle();
      }
      final CharSequence fTitle = title;
      // The title is read on a worker thread (see postTitleUpdate), but the view is updated on the
      // main thread.
      Util.runOnMainThread(() -> updateTitle(fTitle));
   }

   /**
    * Notify the fragment of its placement in the view
    * 
    * @param fragment
    * @param realPlacement
    */
   private void notifyPlacement(Fragment fragment, FragmentPlacement realPlacement) {
      if(fragment instanceof AzimovFragment) {
         ((AzimovFragment) fragment).setPlacement(realPlacement);
      }
   }

   /**
    * Start the dual panel activity
    * 
    * @param info
    */
   @SuppressWarnings("ConstantConditions")
   private void startDualPanelActivity(ReplaceInfo info) {
      // show the progress
      view.showProgress(true);
      Activity context = view.getActivity();
      // create intent
      Nav nav;
      //noinspection ConstantConditions
      nav = info.getNav();

      if(nav == null) {
         return;
      }
      // check if this has a menu id
      boolean hasMenuItem = nav.getMenuId() > 0;
      // now start the new activity
      Intent intent = new Intent(context, DualPanelActivity.class);
      intent.putExtra("navigation", nav.toAndroidUri());
      intent.putExtra("menu_item_serial", nav.getMenuId());
      
      boolean finishThis = false;

      // attempt to determine if the nav is for a sub branch
      ReplaceInfo currentInfo = view.getReplaceInfo();
      Nav thisNav = currentInfo != null ? currentInfo.getNav() : null;
      // A new, cleared task is used only when the target has a menu id and the current nav is
      // absent or has a negative menu id. Example: target 5 from current -1 gives a new task.
      // Target 5 from current 0 is a normal launch.
      if(hasMenuItem && (thisNav == null || thisNav.getMenuId() < 0)) {
         // a menu item opened from outside a menu item starts a new task
         finishThis = true;
      }

      if(finishThis) {
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      }

      if(!info.isAddToHistory()) {
         // When the info is not added to history, the launched activity is kept out of history.
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      }
      // launch the activity
      context.startActivity(intent);

      // un register the bus
      unregisterBus();
   }

   /**
    * Show the master fragment
    * 
    * @param nav
    * @param master
    */
   private void showMasterFragment(Nav nav, Fragment master) {
      // check for state loss
      if(fragmentManager.isStateSaved()) {
         // return we cannot perform operation
         return;
      }

      // set the master argument
      setSideArgument(master, "master");
      // replace the fragment
      replaceFragment(master, R.id.G1, false);
      // post an update to the title and notify the view
      postTitleUpdate(master);
      if(view != null) {
         // notify the view
         view.onShowPanel(nav, master.getClass().getSimpleName());
      }
   }

   /**
    * Set the side argument
    * 
    * @param fragment
    * @param value
    */
   private void setSideArgument(Fragment fragment, String value) {
      // Existing arguments are reused, so other keys survive and only "side" is overwritten.
      Bundle arguments = fragment.getArguments();
      if(arguments == null) {
         arguments = new Bundle();
      }
      arguments.putString("side", value);
      fragment.setArguments(arguments);
   }

   /**
    * Open the navigation based on the passed nav
    * 
    * @param info
    */
   private void openNavigation(ReplaceInfo info) {
      // check for state loss
      if(fragmentManager.isStateSaved()) {
         // return we cannot perform operation
         return;
      }

      Context context = Controller.getAppContext();
      Nav nav;
      //noinspection ConstantConditions
      nav = info.getNav();

      if(nav == null) {
         return;
      }

      Log.info("DualPanelControllerImpl", "Opening path " + nav.toString());

      // check if this is an activity launch
      if(nav.isActivity()) {
         // load the class
         Class<?> activityClazz = Util.loadClass(nav.getClassName());
         // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. If the class
         // can't be loaded, nothing starts. Either way, activity navs never reach fragment
         // placement.
         if(activityClazz != null) {
            Intent intent = new Intent(context, activityClazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }
         return;
      }

      // determine how to present the fragment
      switch(info.getPlacement()){
         // MASTER and INDEPENDENT always start a new activity. Only SLAVE can be shown in place.
         case MASTER:
         case INDEPENDENT:
            startDualPanelActivity(info);
            break;
         case SLAVE:
            showSlaveFragment(info);
               break;
      }
   }

   /**
    * Update layout mode based on panels
    */
   private void updateLayoutMode() {
      // Dual mode needs both a slave panel in the view and tablet landscape.
      if(view.hasSlavePanel() && Util.isTabletLandscape()) {
         layoutMode = LayoutMode.dual;
      } else {
         layoutMode = LayoutMode.single;
      }
   }

   /**
    * Unregister the bus
    */
   private void unregisterBus() {
      BusProvider.unregister(this);
   }

   /**
    * Post an update to the title
    * 
    * @param master
    */
   private void postTitleUpdate(Fragment master) {
      // update the title off the main thread
      ThreadManager.getInstance().execute(() -> updateTitleFromFragment(master));
   }

   /**
    * Replace the fragment in a view
    * 
    * @param fragment
    * @param containerId
    */
   private void replaceFragment(Fragment fragment, int containerId, boolean stackWithLastTransaction) {
      FragmentTransaction trans = fragmentManager.beginTransaction();
      trans.replace(containerId, fragment, "");

      if(stackWithLastTransaction) {
         // add to the back stack
         trans.addToBackStack(null);
      }

      // check if to commit now
      if(fragmentManager.isStateSaved()) {
         trans.commitAllowingStateLoss();
      } else {
         trans.commit();
      }
   }

   /**
    * Let the left fragment handle the back press
    * 
    * @return true if it handled it
    */
   private boolean isLeftFragmentHandlingBack() {
      // get the master
      Fragment master = view.getFragment(Side.left);
      if(master instanceof AzimovFragment) {
         return ((AzimovFragment) master).onBackPressed();
      } else {
         return false;
      }
   }

   /**
    * The right fragment gets first chance at back. Closing the slave counts as handled, so the
    * left fragment is not asked, and the master is marked INDEPENDENT again.
    */
   private boolean handleRightPanelBack() {
      boolean handledRight = false;

      Fragment slave = view.getFragment(Side.right);
      if(slave instanceof AzimovFragment) {
         handledRight = ((AzimovFragment) slave).onBackPressed();

         // attempt to close the slave
         if(!handledRight && view.isSlaveShown() && fragmentManager.getBackStackEntryCount() == 0) {
            // hide the slave without recreating the master
            view.showSlave(false);
            handledRight = true;

            // notify the master of its placement
            notifyPlacement(fragmentManager.findFragmentById(R.id.G1), FragmentPlacement.INDEPENDENT);
         }
      }
      return handledRight;
   }

   /**
    * Load the initial navigation object
    */
   @SuppressLint("CheckResult")
   private void loadInitialNav() {
      // The initial nav is resolved first, then passed to routeNavigation.
      getInitialReplaceInfo()
            .subscribeOn(Schedulers.computation())
            .subscribe(this::routeNavigation);
   }

   /**
    * Load the initial ReplaceInfo object from the current view or from the use case
    */
   private Single<ReplaceInfo> getInitialReplaceInfo(){
      ReplaceInfo initialNav = view.getReplaceInfo();

      // When the view has no ReplaceInfo, the default item comes from the navigation use case. An
      // empty Nav is given as the fallback.
      if (initialNav == null) {
         return Product.getInstance().getAppComponent(NavigationComponent.class).getUseCaseObservable()
               .firstElement()
               .flatMap(NavigationUseCase::getDefaultNavigationItem)
               .map(item -> new ReplaceInfo(new Nav(item.getUri())))
               .toSingle(new ReplaceInfo(new Nav("")));
      } else {
         return Single.just(initialNav);
      }
   }

   /**
    * Show slave fragment
    * 
    * @param info
    */
   private void showSlaveFragment(ReplaceInfo info) {
      boolean stackWithLastTransaction = false;

      // get the slave
      Fragment slave = view.getFragment(Side.left);

      // check if this is the slave
      boolean isSlave = slave instanceof AzimovFragment && 
            ((AzimovFragment) slave).getPlacement() == FragmentPlacement.SLAVE;

      // if not slave we replace the fragment
      if(!isSlave && isDualPanel()) {
         // can show ahead of time
         Fragment fragment = info.getFragment();
         // Without a fragment, neither a panel nor an activity is shown.
         if(fragment == null) {
            return;
         }
         // set the slave argument
         setSideArgument(fragment, "slave");
         // toggle the tool bar appearance
         boolean hadSlave = view.isSlaveShown();
         // determine if we are stacking with last transaction
         stackWithLastTransaction = hadSlave && info.isAddToBackStack();
         // replace the fragment in a view
         replaceFragment(fragment, R.id.H1, stackWithLastTransaction);

         // if we have a fragment, we must now show it
         view.showSlave(true);

         // notify the view
         view.onShowPanel(info.getNav(), fragment.getClass().getSimpleName());

         // now notify the fragment that he is a slave and review the master
         // only if not already dual
         if(!hadSlave) {
            // notify the fragment
            notifyPlacement(fragment, FragmentPlacement.SLAVE);
            // notify the master
            notifyPlacement(fragmentManager.findFragmentById(R.id.G1), FragmentPlacement.MASTER);
         }
      } else {
         // just start the standard slave activity
         startDualPanelActivity(info);
      }
   }

   /**
    * Perform the navigation to the passed ReplaceInfo
    *
    * @param info ReplaceInfo
    * @throws Exception
    */
   private void routeNavigation(ReplaceInfo info) throws Exception {
      // A null nav is routed as an empty path.
      Nav nav = info.getNav() != null ? info.getNav() : new Nav("");

      HashMap<String, Object> extras = new HashMap<>();
      // The activity is held weakly, so the extras passed to the router do not keep it alive.
      extras.put("currentActivity", new WeakReference<>(view.getCurrentActivity()));

      RouterComponent router = Product.getInstance().getAppComponent(RouterComponent.class);

      // Pass the url with query parameters to the router
      router.navigate(nav.buildUrl(true), extras, context ->
         onRouteResult(info, context));
   }

   /********************************************************************************
    * Overrides
    ********************************************************************************/

   @Override
   public boolean isDualPanel() {
      return layoutMode.equals(LayoutMode.dual);
   }

   @Override
   @Subscribe
   public void navigate(ReplaceInfo info) {
      // perform opening of the path
      openNavigation(info);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // check if this is a dual
      if(savedInstanceState != null){
         // On recreation the initial nav is not loaded again, and the slave is re-shown only in
         // dual mode.
         if(isDualPanel() && fragmentManager.getBackStackEntryCount() > 0){
            // show the slave
            view.showSlave(true);
         }
      } else {
         loadInitialNav();
      }
   }

   @Override
   public boolean onBackPressed() {
      boolean handledRight = false;
      // check if this is a dual panel
      if(isDualPanel()) {
         // check if the fragments are handling the back
         handledRight = handleRightPanelBack();

      } else {
         if(fragmentManager.getBackStackEntryCount() > 0) {
            // pop the fragment
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            handledRight = true;
         }
      }

      // perform the same check on the left when nothing above handled the back
      if(!handledRight) {
         // In both modes the left fragment is asked only if the right panel did not handle back.
         handledRight = isLeftFragmentHandlingBack(); 
      }

      return handledRight;
   }

   /**
    * This re-registers because startDualPanelActivity unregisters right after launching.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // register the bus
      BusProvider.register(this);
   }

   @Override
   public void onStart() {
      // register the bus
      BusProvider.register(this);
   }

   @Override
   public void onStop() {
      // unregister the bus
      unregisterBus();
   }
}
