package com.selbero.azimov.controllers;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.annotations.ProgressDialogStyle;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.util.Util;

/**
 * Controls and shows the main dialogs for the application
 *
 */
public class DialogController implements LifeCycleObserver{

	/**
	 * Neither value is read anywhere in this class.
	 */
	public enum Action{NO_ACTION,action}
	
   /**
    * The current activity
    */
   private volatile FragmentActivity activity;

   /**
    * Construct the controller
    * 
    * @param activity
    */
   public DialogController(FragmentActivity activity) {
      // The field is volatile because bus handlers read it when a posted dialog arrives, which can
      // be on a different call path from construction.
      this.activity = activity;
   }
   
   /**
    * Creates a progress dialog
    * 
    * @param message
    *           the message to show
    * @param customStyle
    * @return the created dialog
    */
   public static ProgressDialogFragment createProgressDialog(String message, int customStyle) {
      // create the dialog
      ProgressDialogFragment fragment = new ProgressDialogFragment();
      Bundle args = new Bundle();
      args.putString("message", message);
      // The style is stored under the annotation's fully qualified class name, not a literal, so
      // the fragment must read it with the same key.
      args.putInt(ProgressDialogStyle.class.getName(), customStyle);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Creates and shows a progress dialog without a message
    * 
    * @return the created dialog
    */
   public static DialogFragment showDefaultProgressDialog() {
      // This passes an empty message and style 0 through unchanged. The fragment receives both
      // keys, just with empty values.
      return showProgressDialog("", 0);
   }

   /**
    * Creates and shows a progress dialog
    * 
    * @param message
    *           the message to show
    * @param customStyle
    * @return the created dialog
    */
   public static ProgressDialogFragment showProgressDialog(String message, int customStyle) {
      ProgressDialogFragment fragment = createProgressDialog(message, customStyle);
      // The dialog is not shown here. It is posted on the bus with tag "loading" and shown by a
      // registered DialogController, meaning one between onStart and onStop. With none registered,
      // nothing shows it.
      BusProvider.post(new DialogPostWrapper(fragment, "loading"));
      return fragment;
   }

   /**
    * Show the logout dialog
    * 
    * @return the created dialog
    */
   public static DialogFragment showLogoutDialog(boolean isMultiEvent) {
      // With the defaults, no option keys are stored, so the fragment gets no arguments bundle at
      // all.
      return showLogoutDialogWithOptions(isMultiEvent, null, false);
   }

   /**
    * Show the logout dialog with additional options
    *
    * @param isMultiEvent whether this is a multi-event app
    * @param messageText optional custom message text
    * @param deferNavigation whether navigation is deferred
    * @return the created dialog
    */
   public static DialogFragment showLogoutDialogWithOptions(boolean isMultiEvent, String messageText, boolean deferNavigation) {
      LogoutDialog_Fragment fragment = new LogoutDialog_Fragment();
      Bundle args = new Bundle();
      if (isMultiEvent) {
         args.putBoolean("is_multi_event", true);
      }
      if (messageText != null) {
         args.putString("message_text", messageText);
      }
      if (deferNavigation) {
         args.putBoolean("defer_navigation", true);
      }
      // Arguments are attached only when at least one option was set. A flag that is absent means
      // false, and a missing "message_text" means no custom text.
      if (!args.isEmpty()) {
         fragment.setArguments(args);
      }
      // This uses the same "logout" tag that the LogoutDialog_Fragment subscriber uses.
      BusProvider.post(new DialogPostWrapper(fragment, "logout"));
      return fragment;
   }
   
   private void unregisterBus() {
      BusProvider.unregister(this);
   }
   
   private void registerBus() {
      BusProvider.register(this);
   }
   
   /********************************************************************************
    * LifeCycle
    ********************************************************************************/
   @Override
   public void onStart() {
      // register the bus
      Util.runOnMainThread(this::registerBus);
   }

   /**
    * unregister
    */
   @Override
   public void onStop() {
      // Unregistration goes through the main thread, the same way registration does in onStart, so
      // both calls reach the bus from one thread.
      Util.runOnMainThread(this::unregisterBus);
   }
   
   
   /********************************************************************************
    * Bus listeners 
    ********************************************************************************/
   
   /**
    * Listen for a dialog with its tag
    * @param wrapper
    */
   @Subscribe
   public void onAttachDialog(DialogPostWrapper wrapper) {
      // attach the fragment
      wrapper.dialog.show(activity.getSupportFragmentManager(), wrapper.tag);
   }
   
   /**
    * Listen for a logout dialog
    * @param fragment
    */
   @Subscribe
   public void onAttachDialog(LogoutDialog_Fragment fragment) {
      // attach the fragment
      fragment.show(activity.getSupportFragmentManager(), "logout");
   }
}
