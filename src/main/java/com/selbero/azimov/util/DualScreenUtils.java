package com.selbero.azimov.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public class DualScreenUtils {

    public static void handleBackPress(FragmentActivity activity) {
        // On dual-screen layouts the activity handles back itself. Otherwise the activity finishes
        // when fm.getBackStackEntryCount() is 0, and fm.popBackStack() runs when it is not.
        if (isDualScreen()) {
            activity.onBackPressed();
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    public static boolean isDualScreen() {
        // The flag is read from application resources, not from the activity's.
        return Controller.getAppContext().getResources().getBoolean(R.bool.dualScreen);
    }

    /**
     * Restarts the app from its launcher activity in a new task, the current task cleared.
     */
    public static void restartApp(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
