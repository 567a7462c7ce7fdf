/*
 * Dialog that shows database download progress and closes itself when progress reaches 100 or when
 * any status message arrives. Without a network connection, it shows a message in place of the
 * progress bar.
 */
package com.selbero.azimov.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.util.NetworkUtil;

/**
 * Simple dialog fragment showing that the database
 * is updating.
 */
public class DatabaseDownloadDialogFragment extends DialogFragment implements DatabaseProgressObserver {
    private ProgressBar progressBar;

    @Override
    public void onStatus(String status) {
        // Callbacks can arrive after the view is gone, and dismissal is skipped in that case.
        // dismissAllowingStateLoss avoids an exception if the fragment's state has already been
        // saved.
        if (getView() == null) {
            // Fragment no longer attached
            return;
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.N, container, false);
    }

    @Override
    public void onProgress(int progress) {
        // progressBar is only assigned in onViewCreated, so progress must not be reported before
        // the view exists.
        progressBar.setProgress(progress);

        if (progress >= 100) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.Z);
        if (!NetworkUtil.isNetworkAvailable()) {
            ((TextView)view.findViewById(R.id.A0)).setText(R.string.W2);
            // R.id.Z is the same bar assigned to progressBar above, so later progress updates
            // still reach the hidden bar.
            view.findViewById(R.id.Z).setVisibility(View.GONE);
        }
    }
}
