/*
 * Lists every app that accepts a plain-text ACTION_SEND, sorted by display name, and hands the
 * chosen app a share message. The app list is queried in onCreate and bound to the list view in
 * onViewCreated. A click takes a Twitter, SMS or generic path, starts the share and then dismisses
 * the dialog.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.INFO;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ApplicationAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Simple dialog showing the user a list of applications that
 * can share plain text.
 */
@Deprecated
public class TellAFriendDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener {

    private List<ResolveInfo> apps;

    /**
     * Falls back to the R.string.na template, filled with the app's label and package name, when
     * the configured message is null or empty.
     */
    private String getShareText(final String message) {
        String shareText = message;

        if (TextUtils.isEmpty(shareText)) {
            String appName = getString(getActivity().getApplicationInfo().labelRes);
            shareText = String.format(getString(R.string.na), appName, getActivity().getPackageName());
        }

        return shareText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetch apps that can share plain text
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
        // the ones an implicit startActivity would reach.
        apps = pm.queryIntentActivities(
                emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.K, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.T3);
        listView.setOnItemClickListener(this);
        ApplicationAdapter adapter = new ApplicationAdapter(apps, getActivity().getPackageManager());
        listView.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.Ba);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The adapter items are the ResolveInfo entries, so a click maps straight to the chosen
        // activity, which i then targets explicitly through its component name.
        ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
        final String packageName = resolveInfo.activityInfo.packageName;
        ComponentName name = new ComponentName(packageName, resolveInfo.activityInfo.name);

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(name);

        // Matches the Twitter package exactly, ignoring case. It gets its own message and no
        // subject.
        if ("com.twitter.android".equalsIgnoreCase(packageName)) {
            // Twitter share text
            final String twitterMessage = getShareText(Settings.resolvePlaceholders(INFO.getTwitterMessage()));
            i.putExtra(Intent.EXTRA_TEXT, twitterMessage);
            startActivity(i);
        } else if (packageName.contains("com.android.mms")) {
            // SMS share.
            final String smsMessage = getShareText(Settings.resolvePlaceholders(INFO.getShareMessage()));

            // The SMS path ignores the clicked component and builds a new intent aimed at the
            // default SMS app's package. When no default is known, the intent stays implicit and
            // the system resolves it. This intent carries none of the task flags set on i.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

            Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, smsMessage);
            if (defaultSmsPackageName != null)
            {
                smsIntent.setPackage(defaultSmsPackageName);
            }

            startActivity(smsIntent);
        } else {

            // The subject is passed as resolved, without the empty-message fallback that
            // getShareText gives the text.
            final String emailSubjectClean = Settings.resolvePlaceholders(INFO.getShareSubject());

            final String emailMessageClean = Settings.resolvePlaceholders(INFO.getShareMessage());

            // Any other app: launch it with the share text and subject.
            i.putExtra(Intent.EXTRA_TEXT, getShareText(emailMessageClean));
            i.putExtra(Intent.EXTRA_SUBJECT, emailSubjectClean);

            startActivity(i);
        }

        // Runs after each of the three branches, so the dialog closes once a share has been
        // started.
        this.dismissAllowingStateLoss();
    }

}
