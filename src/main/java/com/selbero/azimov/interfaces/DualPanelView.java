package com.selbero.azimov.interfaces;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.core.network.NetworkAccess;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * The main activity as seen by its controllers: one or two panels (master left, slave right), a
 * title, and the progress of the event database download.
 */
public interface DualPanelView {

    FragmentActivity getActivity();

    /**
     * The activity currently in front (this one or one started over it).
     */
    Activity getCurrentActivity();

    FragmentManager getSupportFragmentManager();

    void setTitle(CharSequence title);

    /**
     * The navigation the activity was started with.
     */
    ReplaceInfo getReplaceInfo();

    /**
     * The fragment shown in a panel, null when none.
     */
    Fragment getFragment(Side side);

    boolean hasSlavePanel();

    boolean isSlaveShown();

    void showSlave(boolean show);

    /**
     * A screen was shown in a panel.
     */
    void onShowPanel(Nav nav, String screenName);

    void showProgress(boolean show);

    void setProgress(int progress);

    /**
     * The view's observer of the database download, null when none.
     */
    DatabaseProgressObserver getProgressObserver();

    /**
     * Remove the download's progress and messages.
     */
    void clearView();

    void showNetworkError(NetworkAccess.Result.Error error);
}
