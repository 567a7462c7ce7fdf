/*
 * Builds an alert dialog from bundle arguments made by ArgsBuilder: a title, a message, two button
 * labels and an action index. Subclasses can override readArgs, the two listener factories and
 * showIcon. By default both buttons only close the dialog, and an icon is shown.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;

/**
 * Simple alert dialog fragment built from its bundle arguments.
 */
public class AlertDialogFragment extends DialogFragment {

    String title = "";
    String message = "";
    String negativeText = "";
    String positiveText = "";

    public AlertDialogFragment() {
        DialogController.Action action = DialogController.Action.NO_ACTION;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the dialog uses the fields' empty-string defaults.
        Bundle args = getArguments();
        if (args != null) {
            readArgs(args);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, createPositiveListener())
                .setNegativeButton(negativeText, createNegativeListener());

        if (showIcon()) {
            alertDialogBuilder.setIcon(R.drawable.M1);
        }

        return alertDialogBuilder.create();
    }

    protected DialogInterface.OnClickListener createNegativeListener() {
        return (dialog, which) -> {

        };
    }

    protected DialogInterface.OnClickListener createPositiveListener() {
        return (dialog, which) -> {

        };
    }

    /**
     * getString with a default returns "" both when a key is missing and when it holds null, so
     * the null negative label written by ArgsBuilder becomes an empty string. args_id defaults to
     * 0 and must index a DialogController.Action value, or indexing values() throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void readArgs(Bundle args) {
        title = args.getString("args_title", "");
        message = args.getString("args_message", "");
        negativeText = args.getString("args_negative", "");
        positiveText = args.getString("args_positive", "");

        final int actionIndex = args.getInt("args_id");
        final DialogController.Action action = DialogController.Action.values()[actionIndex];
    }

    protected boolean showIcon() {
        return true;
    }

    /**
     * Collects the arguments through chained setters. build writes every key, and fields never set
     * are written as null; negative has no setter here, so it is always written as null.
     */
    public static class ArgsBuilder {
        String positive;
        String negative;
        String message;
        int id;
        String title;

        public Bundle build() {
            final Bundle bundle = new Bundle();
            bundle.putString("args_message", message);
            bundle.putString("args_negative", negative);
            bundle.putString("args_positive", positive);
            bundle.putString("args_title", title);
            bundle.putInt("args_id", id);
            return bundle;
        }

        /**
         * Resolves resource ids through the application context, so the builder needs no activity.
         */
        private String resolveString(final int resId) {
            return Controller.getAppContext().getString(resId);
        }

        public ArgsBuilder setMessage(String message) {
            this.message = message;

            return this;
        }

        public ArgsBuilder setPositiveButton(int id) {
            positive = resolveString(id);

            return this;
        }

        public ArgsBuilder setTitle(final String title) {
            this.title = title;

            return this;
        }
    }
}
