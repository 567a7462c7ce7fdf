package com.selbero.azimov.interfaces;

/**
 * Follows the download of the event database: its status messages and its progress (percent).
 * The download dialog names the callbacks onStatus/onProgress, the download controller
 * showMessage/updateProgress; each pair answers through the one its implementer declares.
 */
public interface DatabaseProgressObserver {

    default void showMessage(String message) {
        onStatus(message);
    }

    default void onStatus(String status) {
        showMessage(status);
    }

    default void updateProgress(int progress) {
        onProgress(progress);
    }

    default void onProgress(int progress) {
        updateProgress(progress);
    }
}
