package com.selbero.azimov.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.BottomSheetRequestView;

/**
 * Asks the user to opt in to something: a bottom sheet slid into the fragment's layout, or a dialog
 * when the layout can't hold one.
 */
public class BottomSheetRequestHelper {

    /**
     * Told of the user's answer.
     */
    public interface OnRequestResult {
        void onResult(boolean optIn);
    }

    /**
     * Show the request.
     *
     * @param message the request's text
     * @param fragment the fragment asking
     * @param result told true when the user confirms (and false when the dialog is declined)
     */
    public void showRequest(String message, Fragment fragment, OnRequestResult result) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        RelativeLayout parent = findRelativeLayout(fragment.getView());
        if (parent != null) {
            BottomSheetRequestView.showIn(parent, message, fragment.getContext())
                    .setClickListener(v -> result.onResult(true))
                    .slideIn();
            return;
        }

        new AlertDialog.Builder(fragment.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.onResult(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.onResult(false))
                .show();
    }

    /**
     * The view itself or its first descendant that is a RelativeLayout.
     */
    private static RelativeLayout findRelativeLayout(View view) {
        if (view instanceof RelativeLayout) {
            return (RelativeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RelativeLayout found = findRelativeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
