package com.selbero.azimov.interfaces;

import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * Places the screens of the main activity in its one or two panels.
 */
public interface DualPanelController extends LifeCycleObserver {

    boolean isDualPanel();

    /**
     * Show the screen of the replace info.
     */
    void navigate(ReplaceInfo info);

    void onActivityCreated(Bundle savedInstanceState);

    @Override
    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
