package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

/**
 * A default fragment for in-app dialogs
 */
public class AzimovDialog_F extends DialogFragment implements AzimovFragment
{
    /**
     * This is true between onPause and the next onResume.
     */
    protected boolean paused = false;

    @Override
    public Context getAppContext()
    {
        // When detached, the Controller's application context is used instead.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        } else {
            return Controller.getInstance().getApplicationContext();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // read arguments
        readArguments(savedInstanceState);
        // Both hooks run before bus registration, so no event reaches a subscriber before
        // arguments are read and initialization is done.
        onInitialize(savedInstanceState);

        // Registration here is paired with unregistration in onDestroyView. A subclass should
        // enable at most one of usesBusLifecycle and usesBusOnResume, or the same object is
        // registered twice.
        if (usesBusLifecycle()) {
            BusProvider.register(this);
        }

        // the view exists now: set up and load the content
        initContent(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (usesBusLifecycle()) {
            BusProvider.unregister(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;

        if (usesBusOnResume()) {
            BusProvider.unregister(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;

        if (usesBusOnResume()) {
            BusProvider.register(this);
        }
    }

    /**
     * Return the current nav
     * @return the navigation
     */
    @Override
    public Nav getNav()
    {
        return getNavigation();
    }

    /**
     * Get the title
     * @return the fragment title
     */
    @Override
    public CharSequence getTitle()
    {
        // This requires a "navigation" argument, because getNavigation returns null without one.
        return getNavigation().getTitle();
    }

    @Override
    public FragmentPlacement getPlacement()
    {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Both "title" and "message" are required. If either is missing, the dialog falls back to
        // the default one from super.
        if (getArguments() != null &&
                getArguments().containsKey("title") && getArguments().containsKey("message")) {
            // If we have arguments with a message, we can build the dialog using those
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            return new AlertDialog.Builder(getActivity()).
                    setTitle(title).
                    setMessage(message).
                    create();

        } else {
            // otherwise, let's fallback to the layout inflater
            // from super
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Set up and load the content; called once the view exists
     *
     * @param savedInstanceState the saved state
     */
    protected void initContent(Bundle savedInstanceState)
    {
    }

    /**
     * If using the menu lifecycle, this method node to be triggered if you
     * wish to easily requery the menu
     */
    public void refreshMenu()
    {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Return the navigation attribute we passed
     * @return the nav, if passed in the arguments
     */
    protected Nav getNavigation()
    {
        // A new Nav is built on each call; nothing is cached.
        Nav nav = null;
        Bundle arg = getArguments();
        if (arg != null) {
            Uri uri = arg.getParcelable("navigation");
            if (uri != null) {
                nav = new Nav(uri);
            }
        }

        return nav;
    }

    /**
     * Called during onCreate
     * You can read any arguments here
     * @param savedInstanceState that was passed to on create
     */
    public void readArguments(Bundle savedInstanceState)
    {
    }

    /**
     * Whether or not this fragment uses the bus lifecycle
     * @return true if they bus is stared, false otherwise
     */
    public boolean usesBusLifecycle()
    {
        return false;
    }

    /**
     * Whether or not this fragment uses the bus lifecycle on resume
     * @return true if they bus is stared, false otherwise
     */
    public boolean usesBusOnResume()
    {
        return false;
    }

    /**
     * Check if this fragment has a dialog
     * @return true if we have one
     */
    public boolean hasActionBar() {
        // This is false whenever no dialog exists, for example before onCreateDialog has run.
        return getDialog() != null;
    }

    /**
     * Called when the device back button is pressed.
     * @return true if the fragment has handled the technically back press itself.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Set the fragment placement
     * @param placement to set
     */
    @Override
    public void setPlacement(FragmentPlacement placement) {
        // no-op
    }

    /**
     * Called during onCreate, after readArguments
     *
     * @param savedInstanceState passed to onCreate
     */
    protected void onInitialize(Bundle savedInstanceState)
    {
    }
}
