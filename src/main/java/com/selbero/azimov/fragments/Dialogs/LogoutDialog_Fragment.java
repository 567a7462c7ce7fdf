package com.selbero.azimov.fragments.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Asks whether to log out (route /logout_dialog, or shown by the dialog controller). Arguments:
 * "message_text" (a custom question), "is_multi_event" (the event guide opens once logged out),
 * "defer_navigation" (the caller logs out / navigates itself once told, instead of this dialog
 * logging out). The finish listener is told true when the user confirmed, false when not.
 */
public class LogoutDialog_Fragment extends DialogFragment {

    private OnFinishListener onFinishListener;
    private boolean finished = false;

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String messageText = args != null ? args.getString("message_text") : null;
        final boolean deferNavigation = args != null && args.getBoolean("defer_navigation", false);
        final boolean isMultiEvent = args != null && args.getBoolean("is_multi_event", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.logout_title);
        builder.setMessage(TextUtils.isEmpty(messageText) ? getString(R.string.logout_message) : messageText);
        builder.setPositiveButton(R.string.logout_confirm, (dialog, which) -> {
            if (!deferNavigation) {
                AttendeeApi.getInstance().performLogout();
                if (isMultiEvent) {
                    ReplaceInfoUtil.openNav(new Nav("/event_guide"));
                }
            }
            finish(true);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> finish(false));
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(false);
    }

    private void finish(boolean confirmed) {
        if (finished) {
            return;
        }
        finished = true;
        if (onFinishListener != null) {
            onFinishListener.onFinish(confirmed);
        }
    }
}
