package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * A finish listener for callers that don't need the result.
 */
public class EmptyOnFinishListener implements OnFinishListener {

    @Override
    public void onFinish(Boolean result) {
        // the result is not needed
    }
}
