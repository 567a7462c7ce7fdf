/*
 * Builds a debug screen entirely in code: a scroll view holding switches that read and write flags
 * on the shared DebugSettings singleton, buttons for URL navigation, database version reset and a
 * forced crash, then read-only text listing user roles, device and app configuration, modules, and
 * fields parsed out of the AppInfo and EventDTO string forms. When DebugUtil.isDebug() is false
 * the built view is hidden and a password dialog is shown as a child of the parent fragment
 * manager. A correct password calls back into this fragment's onActivityResult with a fixed result
 * code, which makes the view visible. Turning Debug Mode off resets the other debug flags and
 * restarts the process into the app's launcher activity.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.push.PushAppComponent;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.time.Duration;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The SetTextI18n suppression covers the literal labels passed to setText throughout the class.
 * State shared across methods is the root view captured in onViewCreated and the last URL typed
 * into the navigate dialog.
 */
@SuppressLint("SetTextI18n")
public class DebugFragment extends AzimovFragmentImpl {

    /** The content view */
    private View mContentView;

    /** The last entered URL */
    private String mLastUrl = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBusRegistration();
    }

    /**
     * Add the coming soon switch
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addComingSoonSwitch(@NonNull LinearLayout layout,
                                     @NonNull Context ctx, @Nullable Integer colorTextInt,
                                     @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Show Coming Soon Events");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        // The checked state is loaded before the listener is attached, so setting the initial
        // value does not fire the listener and write the same value back.
        switchCompat.setChecked(DebugSettings.getInstance().getShowComingSoonEvents());
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DebugSettings.getInstance().setShowComingSoonEvents(isChecked);
        });
        layout.addView(switchCompat, layoutParams);
    }

    /**
     * Add the configuration, the available modules, the app info and the event info
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addConfigurationInfo(@NonNull LinearLayout layout,
                                      @NonNull Context ctx, @Nullable Integer colorTextInt,
                                      @NonNull LinearLayout.LayoutParams layoutParams) {

        // Create the header title
        {
            TextView header = new TextView(ctx);
            header.setText("Configuration");

            if (colorTextInt != null) {
                header.setTextColor(colorTextInt);
            }

            // Add it
            layout.addView(header, layoutParams);
        }

        // build
        {
            TextView info = new TextView(ctx);
            // A single AppInfo snapshot is created per call and used both for the labelled lines
            // and for the parsed App Info and Event Info sections below, so they all describe the
            // same moment.
            AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo();
            StringBuilder sb = new StringBuilder();
            sb.append("\t").append("Device: ").append(appInfo.getDeviceBrand()).append(" ").append(appInfo.getDeviceModel()).append(" ").append(appInfo.getDeviceName()).append("\n");
            sb.append("\t").append("OS: ").append(appInfo.getAndroidVersion()).append("\n");
            sb.append("\t").append("Event Code: ").append(appInfo.getEventCode()).append("\n");
            sb.append("\t").append("App Code: ").append(appInfo.getAppCode()).append("\n");
            sb.append("\t").append("Cluster Group: ").append(appInfo.getClusterGroup()).append("\n");

            sb.append("\t").append("Eventbase Product Version: ").append(appInfo.getProductVersion()).append("\n");
            sb.append("\t").append("App Version: ").append(appInfo.getVersionName()).append("\n");

            String scheduleVersion = String.valueOf(appInfo.getScheduleDatabaseVersion());
            if (Util.isNotEmpty(scheduleVersion)) {
                sb.append("\t").append("Schedule DB Version: ").append(scheduleVersion).append("\n");
            }

            // The attendee line is only appended when the version string is non-empty.
            String attendeeVersion = appInfo.getAttendeeDatabaseVersion();
            if (Util.isNotEmpty(attendeeVersion)) {
                sb.append("\t").append("Attendee DB Version: ").append(attendeeVersion).append("\n");
            }

            // The push token line is skipped when the push service has no token yet, that is null
            // or empty.
            String pushToken = Product.getInstance().getAppComponent(PushAppComponent.class).getService().getToken();
            if (pushToken != null && pushToken.length() > 0) {
                sb.append("\t").append("Push Token: ").append(pushToken).append("\n");
            }

            String cachePath = ctx.getCacheDir().getAbsolutePath();
            if (cachePath != null && cachePath.length() > 0) {
                sb.append("\t").append("Cache folder: ").append(cachePath).append("\n");
            }

            // Header
            sb.append("\n");
            sb.append("Modules").append("\n");
            // Each module becomes one indented line "key (value)", e.g. an entry schedule→2.1
            // prints "\tschedule (2.1)".
            Map<String, String> modules = Product.getInstance().getModules();
            for (Map.Entry<String, String> module : modules.entrySet()) {
                sb.append("\t").append(module.getKey()).append(" (").append(module.getValue()).append(")").append("\n");
            }

            // Turns the AppInfo string form into "key=value, " pairs: everything from
            // "event=EventDTO" on is dropped so the event is shown in its own section, then the
            // "AppInfo(" prefix and a trailing ")" are removed. For example "AppInfo(appCode=a1,
            // eventCode=e2, event=EventDTO(id=5))" becomes "appCode=a1, eventCode=e2, ", which
            // splits into two pairs because split drops the trailing empty piece.
            String appInfoStr = appInfo.toString().split("event=EventDTO")[0];
            appInfoStr = appInfoStr.replace("AppInfo(", "").replaceAll("\\)$", "");

            // Header
            sb.append("\n");
            sb.append("App Info").append("\n");
            for (String value : appInfoStr.split(", ")) {
                String key, val = null;
                // The limit of 2 keeps any further '=' inside the value, so "url=a=b" gives key
                // "url" and value "a=b"; a piece with no '=' leaves val null.
                String[] pair = value.split("=", 2);

                key = pair[0];
                // Only the first character is upper-cased, so "appCode" is shown as "AppCode".
                key = key.substring(0, 1).toUpperCase() + key.substring(1);
                if (pair.length == 2) {
                    val = pair[1];
                }

                sb.append("\t").append(key).append(": ");
                // A value that is empty, missing or the literal text "null" prints as the key
                // followed by a blank.
                if (Util.isNotEmpty(val) && !val.equals("null")) {
                    sb.append(val);
                }
                sb.append("\n");
            }

            EventDTO eventDTO = appInfo.getEvent();
            if (eventDTO != null) {
                // Same parsing as the App Info section, but only the "EventDTO(" prefix and the
                // final ")" are stripped; this section is omitted when the event is null.
                String eventDTOStr = eventDTO.toString().replace("EventDTO(", "").replaceAll("\\)$", "");

                // Header
                sb.append("\n");
                sb.append("Event Info").append("\n");
                for (String value : eventDTOStr.split(", ")) {
                    String key, val = null;
                    String[] pair = value.split("=", 2);

                    key = pair[0];
                    key = key.substring(0, 1).toUpperCase() + key.substring(1);
                    if (pair.length == 2) {
                        val = pair[1];
                    }

                    sb.append("\t").append(key).append(": ");
                    if (Util.isNotEmpty(val) && !val.equals("null")) {
                        sb.append(val);
                    }
                    sb.append("\n");
                }
            }

            info.setText(sb.toString());


            if (colorTextInt != null) {
                info.setTextColor(colorTextInt);
            }
            // 4dp of padding on every side of the text block.
            int horizontalPadding = Util.dpToPx(4);
            info.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

            // Add it
            layout.addView(info, layoutParams);
        }
    }

    /**
     * Add the crash button
     *
     * @param layout       the layout
     */
    private void addCrashButton(@NonNull LinearLayout layout) {
        Button button = new Button(layout.getContext());
        // The exception is thrown from the click callback on the main thread, so pressing the
        // button takes the app down with an uncaught IllegalStateException.
        button.setOnClickListener(view -> {
            throw new IllegalStateException("Crashed!");
        });
        button.setText("Crash!");
        layout.addView(button);
    }

    /**
     * Add the Android min switch
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addMinAndroidBuildSwitch(@NonNull LinearLayout layout,
                                             @NonNull Context ctx, @Nullable Integer colorTextInt,
                                             @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Disable \"Minimum Android Build Version\" restriction");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        // This switch reads and writes the disable-DB-version-check flag in DebugSettings.
        switchCompat.setChecked(DebugSettings.getInstance().getDebugDisableDbVersionCheck());
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DebugSettings.getInstance().setDebugDisableDbVersionCheck(isChecked);
        });
        layout.addView(switchCompat, layoutParams);
    }

    /**
     * Reset the version in the database, wait for the database to be unloaded and schedule an update.
     *
     * @param layout            the layout to add the resources to
     */
    @SuppressLint("CheckResult")
    private void addClearDbVersionButton(@NonNull LinearLayout layout) {
        Button button = new Button(layout.getContext());
        button.setOnClickListener(view -> {
            // Writes db_version = 1 into the "info" table; passing a null where clause updates
            // every row of that table.
            ContentValues contentValues = new ContentValues();
            contentValues.put("db_version", 1);

            SqliteDB db = Database.getSqliteDb();
            // If no database or no open handle is available, the click does nothing and gives no
            // feedback.
            if (db != null) {
                SQLiteDatabase sqliteDb = db.getDatabase();
                if (sqliteDb != null) {
                    sqliteDb.update("info", contentValues, null, null);
                }
            }
            // With version 1 stored, the next database update check downloads the schedule again.

        });
        button.setText("Clear DB Version");
        layout.addView(button);
    }

    /**
     * Add the debug mode switch
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addDebugModeSwitch(@NonNull LinearLayout layout,
                                    @NonNull Context ctx, @Nullable Integer colorTextInt,
                                    @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Debug Mode");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        switchCompat.setChecked(DebugSettings.getInstance().getDebugMode());
        // Unlike the other switches, this one routes through onDebugModeChanged, which may restart
        // the app.
        switchCompat.setOnCheckedChangeListener(this::onDebugModeChanged);
        layout.addView(switchCompat, layoutParams);
    }

    /**
     * Add the URL button
     *
     * @param layout       the layout
     */
    private void addUrlButton(@NonNull LinearLayout layout) {
        Button button = new Button(layout.getContext());
        // The label comes from the R.string.G2 resource; the button fills the width and opens the
        // navigate dialog.
        button.setText(R.string.G2);
        button.setOnClickListener(this::showNavigateDialog);
        layout.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Add the hidden feedback switch
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addHiddenFeedbackSwitch(@NonNull LinearLayout layout,
                                     @NonNull Context ctx, @Nullable Integer colorTextInt,
                                     @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Show hidden feedback");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        switchCompat.setChecked(DebugSettings.getInstance().getShowHiddenFeedback());
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
        });
        layout.addView(switchCompat, layoutParams);
    }

    /**
     * Add the SSL pinning switch
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addSslPinningSwitch(@NonNull LinearLayout layout,
                                     @NonNull Context ctx, @Nullable Integer colorTextInt,
                                     @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Disable SSL Pinning");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        switchCompat.setChecked(DebugSettings.getInstance().getDebugDisableSslPinning());
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DebugSettings.getInstance().setDebugDisableSslPinning(isChecked);
        });
        layout.addView(switchCompat, layoutParams);
    }

    private void addAnalyticsSyncSwitch(@NonNull LinearLayout layout,
                                     @NonNull Context ctx, @Nullable Integer colorTextInt,
                                     @NonNull LinearLayout.LayoutParams layoutParams) {
        final SwitchCompat switchCompat = new SwitchCompat(ctx);
        switchCompat.setText("Enable instant sync to Analytics");
        if (colorTextInt != null) {
            switchCompat.setTextColor(colorTextInt);
        }
        switchCompat.setChecked(DebugSettings.getInstance().getAnalyticsInstantSync());
        switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DebugSettings.getInstance().setAnalyticsInstantSync(isChecked);
        });
        layout.addView(switchCompat, layoutParams);
    }

    /**
     * Add the user roles
     *
     * @param layout          the layout
     * @param ctx             the context
     * @param colorTextInt    the text color
     * @param layoutParams    the params
     */
    private void addUserRolesInfo(@NonNull LinearLayout layout,
                                  @NonNull Context ctx, @Nullable Integer colorTextInt,
                                  @NonNull LinearLayout.LayoutParams layoutParams) {
        try {
            // blockingGet runs the role query synchronously on the calling thread while the view
            // is built. Each role becomes "id: name" and the lines are joined with newlines, e.g.
            // "1: Admin\n2: Speaker".
            String userRolesStr = new DefaultRoleStore(UserData.getInstance().getDatabase())
                    .getAllRoles().map(role ->
                            role.getId() + ": " + role.getName()
                    ).toList().map(list -> TextUtils.join("\n", list)).blockingGet();
            // The header is created only after the query succeeded, so a failed query leaves
            // neither header nor body in the layout, because the catch below swallows any
            // Throwable.
            TextView header = new TextView(getContext());
            header.setText("User Roles:");
            if (colorTextInt != null) {
                header.setTextColor(colorTextInt);
            }
            layout.addView(header, layoutParams);


            // Create a text view
            TextView info = new TextView(ctx);
            info.setText(userRolesStr);
            int horizontalPadding = Util.dpToPx(4);
            info.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
            if (colorTextInt != null) {
                info.setTextColor(colorTextInt);
            }
            layout.addView(info, layoutParams);

        } catch (Throwable t) {
            // Nothing we can do
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity is the context for every view built here; the inflater and
        // container are not used.
        FragmentActivity ctx = getActivity();

        // Scroll view with a linear layout
        ScrollView scrollView = new ScrollView(ctx);
        int horizontalPadding = Util.dpToPx(8);
        scrollView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        // The layout parameters
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Text info
        Theme.GetColor colorResolver = Theme.GetColor.create(ctx);
        colorResolver.setResource(R.color.t);
        // The resolved color may be null, in which case each helper leaves its views at their
        // default text color.
        Integer colorTextInt = colorResolver.resolve();

        // Add the items
        addDebugModeSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addComingSoonSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addSslPinningSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addMinAndroidBuildSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addHiddenFeedbackSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addAnalyticsSyncSwitch(linearLayout, ctx, colorTextInt, layoutParams);
        addUrlButton(linearLayout);
        addClearDbVersionButton(linearLayout);
        addCrashButton(linearLayout);
        addUserRolesInfo(linearLayout, ctx, colorTextInt, layoutParams);
        addConfigurationInfo(linearLayout, ctx, colorTextInt, layoutParams);

        return scrollView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so onActivityResult can make the view visible after the password dialog succeeds.
        mContentView = view;

        // Hide if not in debug mode
        if (!DebugUtil.isDebug()) {
            // Hide
            view.setVisibility(View.GONE);

            // Create dialog
            TopSecretDialogFragment dialogFragment = new TopSecretDialogFragment();

            // Show dialog
            dialogFragment.setTargetFragment(this, 1);
            // The dialog is given this fragment as its target with request code 1, so its password
            // check can call back into onActivityResult; it is shown on the parent fragment
            // manager.
            dialogFragment.show(getParentFragmentManager(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21342 is the result code sent by TopSecretDialogFragment.checkPassword on a correct
        // password; the request code is not checked.
        if (resultCode == 21342) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the navigate to a URL dialog
     *
     * @param view      the view
     */
    private void showNavigateDialog(View view) {
        final EditText editText = new EditText(getContext());
        editText.setTextColor(Color.BLACK);
        // The field is prefilled with the last URL entered, so reopening the dialog shows the
        // previous value for editing.
        editText.setText(mLastUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setPositiveButton(R.string.u5, (dialog, which) -> {
                    onNavigateConfirmed(editText, dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });

        // Show
        builder.create().show();
    }

    /**
     * On navigate confirmed
     *
     * @param editText  the entered text
     * @param dialog    the dialog, confirmed aka "OK"
     * @param which     ignored
     */
    private void onNavigateConfirmed(EditText editText, DialogInterface dialog, int which) {
        // The text is stored before parsing, so it is remembered for the next dialog even if
        // navigation does nothing with it.
        mLastUrl = String.valueOf(editText.getText());
        Uri uri = Uri.parse(mLastUrl);
        // The parsed Uri is wrapped in a Nav and handed to ReplaceInfoUtil.openNav.
        ReplaceInfoUtil.openNav(new Nav(uri));
    }

    /**
     * On debug mode switch clicked.
     *
     * @param switchCompat      the switch
     * @param isChecked         is on or off
     */
    private void onDebugModeChanged(CompoundButton switchCompat, boolean isChecked) {
        // The new value is persisted first in both cases; only switching the mode off triggers a
        // restart.
        DebugSettings.getInstance().setDebugMode(isChecked);
        if (!isChecked) {
            restartApp();
        }
    }

    private void restartApp() {
        // Shows a short toast, switches off the five other debug flags so none survive outside
        // debug mode, then restarts the process.
        AlertUtil.createToast()
                .setMessage("Restarting App")
                .setDuration(IAlertBuilder.Duration.SHORT)
                .show();
        DebugSettings.getInstance().setShowComingSoonEvents(false);
        DebugSettings.getInstance().setDebugDisableSslPinning(false);
        DebugSettings.getInstance().setDebugDisableDbVersionCheck(false);
        DebugSettings.getInstance().setShowHiddenFeedback(false);
        DebugSettings.getInstance().setAnalyticsInstantSync(false);

        // The restart is posted to the main looper 1000 ms later, so the toast and the settings
        // writes above happen before the process is replaced.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Context appContext = Controller.getAppContext();
            Intent mStartActivity = buildLaunchIntent(appContext);

            ProcessPhoenix.triggerRebirth(appContext, mStartActivity);
        }, 1000);
    }

    /**
     * Builds an ACTION_MAIN/CATEGORY_LAUNCHER intent with NEW_TASK and CLEAR_TASK, asks the
     * package manager for matching activities, and targets the first one in this app's own
     * package. If none of the results belong to this package, an IllegalStateException is thrown.
     */
    private static Intent buildLaunchIntent(Context context) {
        final Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final String packageName = context.getPackageName();

        for (final ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(baseIntent, 0)) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            final String resolvedPackageName = activityInfo.packageName;

            if (resolvedPackageName.equals(packageName)) {
                baseIntent.setComponent(new ComponentName(packageName, activityInfo.name));
                return baseIntent;
            }
        }

        throw new IllegalStateException("Unable to determine default activity for "
                + packageName
                + ". Does an activity specify the DEFAULT category in its intent filter?");
    }

    /**
     * Password dialog shown while the debug screen is hidden; it is public and static so the
     * framework can re-create it without an enclosing fragment instance.
     */
    public static final class TopSecretDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Black text is forced on the input field; the positive button uses the R.string.u5
            // label and runs the password check, and cancel only dismisses.
            final EditText editText = new EditText(getContext());
            editText.setTextColor(Color.BLACK);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setView(editText)
                    .setPositiveButton(R.string.u5, (dialog, which) -> {
                        checkPassword(editText, dialog, which);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });

            // Show
            return builder.create();
        }

        private void checkPassword(EditText editText, DialogInterface dialog, int i) {
            // The entered text must equal the debug_unlock_password string resource exactly. On a
            // match the target fragment receives onActivityResult with request 0 and result 21342,
            // and on a mismatch nothing is called, so the content stays hidden.
            if (editText.getText().toString().equals(getString(R.string.debug_unlock_password))) {
                Fragment target = getTargetFragment();
                if (target != null) {
                    target.onActivityResult(0, 21342, null);
                }
            }
        }
    }

}
