package com.selbero.azimov.fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.annotations.ProgressDialogStyle;

/**
 * A modal dialog with a spinner and an optional message, shown while work is in progress.
 * Arguments: "message" and, under the name of {@link ProgressDialogStyle}, a dialog theme (0 for
 * the default one).
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args != null ? args.getString("message") : null;
        int style = args != null ? args.getInt(ProgressDialogStyle.class.getName(), 0) : 0;

        AlertDialog.Builder builder = style != 0
                ? new AlertDialog.Builder(requireContext(), style)
                : new AlertDialog.Builder(requireContext());
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.progress_dialog, null, false);
        TextView messageView = view.findViewById(R.id.progress_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
