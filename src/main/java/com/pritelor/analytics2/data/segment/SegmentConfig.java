/*
 * Picks the write key from string resources: the debug key when DebugSettings reports the app as
 * debuggable, otherwise the regular key.
 */
package com.pritelor.analytics2.data.segment;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.R;

/**
 * Segment configuration
 */
public class SegmentConfig {

    private final Context context;

    public SegmentConfig(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    String getSegmentWriteKey() {
        // The flag is read on every call, so the returned key follows the current debug setting.
        if (DebugSettings.getInstance().isDebuggable()) {
            return this.context.getString(R.string.segment_write_key_debug);
        } else {
            return this.context.getString(R.string.segment_write_key);
        }
    }

}
