package com.selbero.azimov.interfaces;

import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * The details screen, as seen by its controller and its sections.
 */
public interface DetailsView {

    FragmentActivity getActivity();

    Nav getNav();

    CharSequence getTitle();

    /**
     * The screen's root view.
     */
    View getView();

    WeakReference<Fragment> getFragmentReference();

    BottomBarView getBottomBar();

    void showBottomBar();

    /**
     * Makes the bottom bar reflect its (changed) items: it is shown when the screen has one.
     */
    default void updateBottomBar() {
        if (getBottomBar() != null) {
            showBottomBar();
        }
    }

    IBinder getWindowToken();

    /**
     * Register an observer of the screen's life cycle.
     */
    void addLifeCycleObserver(LifeCycleObserver lifeCycleObserver);

    /**
     * A section changed its content (rows added or removed): the page lays it out again.
     */
    void onSectionChanged(DetailsSection section);
}
