package com.pritelor.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtil {

    /**
     * The device's Android id, or null when the device has none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : id;
    }

    /**
     * Whether the device's security patch level is at least the given date. The patch level is
     * only known from Android 6 (API 23); an older or unreadable level counts as not up to date.
     *
     * @param currentSdk the device's SDK level
     * @param minimumSupported the oldest patch date supported for that level
     */
    public static boolean isSecurityPatchUpToDate(int currentSdk, Date minimumSupported) {
        if (currentSdk < Build.VERSION_CODES.M || minimumSupported == null) {
            return false;
        }
        String patch = Build.VERSION.SECURITY_PATCH;
        if (TextUtils.isEmpty(patch)) {
            return false;
        }
        try {
            Date patchDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(patch);
            return patchDate != null && !patchDate.before(minimumSupported);
        } catch (ParseException e) {
            return false;
        }
    }
}
