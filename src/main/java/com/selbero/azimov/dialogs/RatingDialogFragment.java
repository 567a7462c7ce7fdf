/*
 * Asks the user to rate the app. The positive button starts the rating flow and records in the
 * default preferences that the market was opened, while the negative button only closes the
 * dialog.
 */
package com.selbero.azimov.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Util;

/**
 * Simple dialog asking the user to rate the app.
 */
public class RatingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured as a final local so the click listener can use the activity after
        // onCreateDialog returns.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(SEMANTICS.rateThisApp())
                .setPositiveButton(R.string.c7, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Invoke rate app activity.
                        final String appName = activity.getString(R.string.X7) + "...";
                        Util.rateApp(activity, appName);

                        // Set only from the positive button, so declining leaves market_opened
                        // unchanged.
                        Prefs.getDefault().putBoolean2("market_opened", true);
                    }
                })
                .setNegativeButton(R.string.T1, null)
                .create();
    }

}
