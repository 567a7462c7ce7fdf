/*
 * A base fragment that passes its lifecycle on to observers held by weak references, reads a Nav
 * lazily from the "navigation" argument, and can register on the event bus between onStart and
 * onStop. Observers added through addLifeCycleObserverWithState get their onCreate call at once,
 * then receive start, resume, pause, stop, save, restore and destroy through notifyObservers,
 * which also prunes references that have been collected. Back presses are offered to the observers
 * in order until one handles them. Bus registration only takes effect when a subclass calls
 * enableBusRegistration before onStart, and theming can be turned off by overriding isThemed.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Themer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Azimov Fragments class
 */
public abstract class AzimovFragmentImpl extends Fragment implements AzimovFragment
{
    // our current set of lifecycle observers
    private List<WeakReference<LifeCycleObserver>> lifeCycleObservers;

    // the navigation passed in the arguments
    private Nav navigation = null;

    // whether this fragment registers on the bus
    private boolean busRegistered;

    public AzimovFragmentImpl()
    {
        // A copy-on-write list lets observers be added while notifyObservers or onBackPressed
        // iterate, without a ConcurrentModificationException; each iterator sees a snapshot.
        lifeCycleObservers = new CopyOnWriteArrayList<>();
    }

    /**
     * Return the fragment placement
     * @return the placement
     */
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
    public Context getAppContext()
    {
        return Controller.getAppContext();
    }

    public void addLifeCycleObserver(LifeCycleObserver lifeCycleObserver)
    {
        // A null state means the observer's onCreate receives no saved bundle.
        addLifeCycleObserverWithState(lifeCycleObserver, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is reapplied every time the fragment is created, including after recreation.
        if (isThemed()) {
            // re-apply the theme
            Themer.applyTheme(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy()
    {
        // Observers get destroy before the list is cleared, so none receive any event after it.
        notifyObservers(null, LifeCycleObserver.ViewStates.destroy);
        lifeCycleObservers.clear();

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Pause and stop are sent before the super call and start and resume after it, so
        // observers only run while the fragment is active.
        notifyObservers(null, LifeCycleObserver.ViewStates.pause);
        super.onPause();
    }

    /**
     * Called when the device back button is pressed.
     * @return true if the fragment has handled the technically back press itself.
     */
    @Override
    public boolean onBackPressed()
    {
        // iterate through our lifecycle observers
        // to see if anyone has handled the onBackPressed event
        boolean supportBackPress = false;
        // The first observer that returns true ends the loop, and later observers are not asked;
        // collected references are skipped.
        for (WeakReference<LifeCycleObserver> weak : lifeCycleObservers) {
            LifeCycleObserver observer = weak.get();
            if (observer != null && observer.onBackPressed()) {
                supportBackPress = true;
                break;
            }
        }

        return supportBackPress;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        notifyObservers(null, LifeCycleObserver.ViewStates.resume);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        notifyObservers(outState, LifeCycleObserver.ViewStates.save);
        super.onSaveInstanceState(outState);
    }

    /**
     * Return the navigation from the arguments
     * @return the nav
     */
    @Override
    public Nav getNav()
    {
        // Cached after the first successful read; if the arguments have no "navigation" Uri, the
        // value stays null and is read again on each call.
        if (navigation == null) {
            Bundle arg = getArguments();
            if (arg != null) {
                Uri uri = arg.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }

        return navigation;
    }

    @Override
    public void onStart()
    {
        // busRegistered is read at each start and stop, so calling enableBusRegistration only
        // registers from the next onStart onward.
        if (busRegistered) {
            BusProvider.register(this);
        }

        super.onStart();
        notifyObservers(null, LifeCycleObserver.ViewStates.start);
    }

    public void addLifeCycleObserverWithState(LifeCycleObserver lifeCycleObserver, Bundle state)
    {
        // Held weakly, so the caller must keep a strong reference; otherwise the observer is
        // dropped at a later notifyObservers call.
        lifeCycleObservers.add(new WeakReference<>(lifeCycleObserver));
        lifeCycleObserver.onCreate(state);
    }

    @Override
    public void onStop()
    {
        if (busRegistered) {
            BusProvider.unregister(this);
        }

        notifyObservers(null, LifeCycleObserver.ViewStates.stop);

        super.onStop();
    }

    /**
     * Return the support actionbar
     *
     * @return the action bar
     */
    protected ActionBar getSupportBar()
    {
        FragmentActivity activity = getActivity();
        // The host activity must be an AppCompatActivity for this cast; without an activity the
        // result is null.
        return (activity == null) ? null : ((AppCompatActivity) activity).getSupportActionBar();
    }

    @Override
    public CharSequence getTitle()
    {
        Nav nav = getNav();
        return (nav != null) ? nav.getTitle() : null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        notifyObservers(savedInstanceState, LifeCycleObserver.ViewStates.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Check if this fragment is on the slave side
     */
    protected final boolean isSlave()
    {
        boolean slave = false;
        Bundle arg = getArguments();
        if (arg != null) {
            String side = arg.getString("side");
            // Only the exact value "slave" counts; null, empty or any other value gives false.
            if (!TextUtils.isEmpty(side) && side.equals("slave")) {
                slave = true;
            }
        }

        return slave;
    }

    /**
     * Notify any lifecycle observers
     *
     * @param bundle the activity's bundle
     * @param state the 'view state'
     */
    protected void notifyObservers(Bundle bundle, LifeCycleObserver.ViewStates state)
    {
        Iterator<WeakReference<LifeCycleObserver>> i = lifeCycleObservers.iterator();
        // Dead references are collected and removed in one step after the loop. For example, two
        // cleared references out of five leave three.
        ArrayList<WeakReference<LifeCycleObserver>> itemsToBeRemoved = new ArrayList<>();
        while (i.hasNext()) {
            WeakReference<LifeCycleObserver> observerRef = i.next();
            LifeCycleObserver lifeCycleObserver = observerRef.get();
            if (lifeCycleObserver != null) {
                switch (state) {
                    case create:
                        lifeCycleObserver.onCreate(bundle);
                        break;
                    case save:
                        lifeCycleObserver.onSaveInstanceState(bundle);
                        break;
                    case pause:
                        lifeCycleObserver.onPause();
                        break;
                    case resume:
                        lifeCycleObserver.onResume();
                        break;
                    case destroy:
                        lifeCycleObserver.onDestroy();
                        break;
                    case stop:
                        lifeCycleObserver.onStop();
                        break;
                    case start:
                        lifeCycleObserver.onStart();
                        break;
                    case restore:
                        lifeCycleObserver.onRestoreInstanceState(bundle);
                        break;

                }
            } else {
                itemsToBeRemoved.add(observerRef);
            }
        }
        lifeCycleObservers.removeAll(itemsToBeRemoved);
    }

    /**
     * Called when we should enable bus subscriptions
     */
    protected void enableBusRegistration()
    {
        busRegistered = true;
    }

    /**
     * Whether this fragment should be themed
     */
    protected boolean isThemed()
    {
        // default for themed
        return true;
    }
}
