package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

/**
 * A default list fragment loading its content with a cursor loader
 */
public abstract class AzimovList_F extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AzimovFragment
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setupListView();

        // read arguments
        readArguments(savedInstanceState);

        // load content
        loadContent();
    }

    @Override
    public void onDestroyView()
    {
        // The adapter is cleared before super tears the list view down, while the list still
        // exists.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The bus is only registered while resumed, so events posted while paused are missed.
        // Subclasses such as AttendeeList_F refresh in onResume to make up for this.
        if (usesEventBus()) {
            BusProvider.unregister(this);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (usesEventBus()) {
            BusProvider.register(this);
        }
    }

    @Override
    public Nav getNav()
    {
        return getNavigation();
    }

    @Override
    public FragmentPlacement getPlacement()
    {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public void setPlacement(FragmentPlacement placement)
    {
        // no-op in default
    }

    @Override
    public CharSequence getTitle()
    {
        CharSequence title;
        Nav nav = getNavigation();
        if (nav == null) {
            // With no nav this returns an empty title rather than null.
            title = "";
        } else {
            title = nav.getTitle();
        }

        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This hook runs only after super.onViewCreated, so the list view is available to it.
        onViewReady();
    }

    /**
     * Called during onCreate, before the content is loaded
     * You can read any arguments here
     *
     * @param savedInstanceState that was passed to on create
     */
    public void readArguments(Bundle savedInstanceState)
    {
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
     * Called once the view is ready
     */
    protected void onViewReady()
    {

    }

    /**
     * Return the navigation attribute we passed
     * @return the nav, if passed in the arguments
     */
    public Nav getNavigation()
    {
        // A new Nav is built on every call, so getNav and getTitle each parse the argument again.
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

    @Override
    public Context getAppContext()
    {
        // When detached, the Controller's application context is used instead.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        return Controller.getInstance().getApplicationContext();
    }

    /**
     * Show the list, or its empty state when it has no items
     *
     * @param hasItems whether the list has items
     */
    public void setListOrEmpty(boolean hasItems) {
        setListShown(true);
    }

    /**
     * The screens' own content views have no ListFragment progress container (its ids are
     * internal to ListFragment): there the list itself is shown or hidden.
     */
    @Override
    public void setListShown(boolean shown) {
        try {
            super.setListShown(shown);
        } catch (IllegalStateException customContentView) {
            getListView().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        try {
            super.setListShownNoAnimation(shown);
        } catch (IllegalStateException customContentView) {
            getListView().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A method called to load the content
     */
    protected abstract void loadContent();

    /**
     * Set the style to the list
     */
    protected void setupListView()
    {
        ViewUtil.styleListView(getActivity(), getListView(), true);
    }

    /**
     * Whether or not this fragment uses the event bus
     * @return true if the bus is to be started
     */
    protected boolean usesEventBus()
    {
        return false;
    }
}
