package com.selbero.azimov.interfaces;

import com.pritelor.core.network.NetworkAccess;

/**
 * Downloads (and updates) the event database for the main activity, showing its progress.
 */
public interface DBDownloadController extends DatabaseProgressObserver, LifeCycleObserver {

    @Override
    void showMessage(String message);

    @Override
    void updateProgress(int progress);

    /**
     * Check for a newer event database, asking the user for network access with the request.
     */
    void checkForUpdate(NetworkAccess.Request request);
}
