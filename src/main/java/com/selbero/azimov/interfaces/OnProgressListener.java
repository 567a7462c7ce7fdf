package com.selbero.azimov.interfaces;

/**
 * Told of the progress of a download or an unzip: current of total (bytes).
 */
public interface OnProgressListener {

    void onProgress(long current, long total);
}
