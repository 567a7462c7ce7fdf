package com.selbero.azimov.interfaces;

import android.content.res.Configuration;
import android.view.MenuItem;

/**
 * Controls the navigation drawer of the main activity and its toggle in the action bar.
 */
public interface DrawerController extends LifeCycleObserver {

    /**
     * Told when the drawer closed.
     */
    interface OnCloseListener {
        void onClose();
    }

    void restoreDrawer();

    void resetDrawer();

    boolean isDrawerOpen(int drawerGravity);

    void refreshMenu();

    /**
     * @return true when the back press closed the drawer
     */
    boolean handleBackPress();

    /**
     * @return true when the item was the drawer toggle
     */
    boolean onMenuItemSelected(MenuItem item);

    void setOnCloseListener(OnCloseListener closeListener);

    void onConfigurationChanged(Configuration config);

    void syncDrawerToggle();

    void toggleDrawer();
}
