/*
 * Builds the about screen as a list of views in a MergeAdapter, driven by a JSON array of section
 * descriptions from the config. loadContent reads each entry's type and calls the matching add
 * method: a header image, an info text block, single action rows, a fixed action list, or custom
 * link rows. Each action row carries a click handler that opens a website, a share chooser, an
 * email draft or the settings screen, and some also report an action to GameApi. If no known
 * section was read, the default image, action list and info text are shown instead. Several of the
 * action helpers are static, so they can be called without this fragment.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.AppInfoUtil;
import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.TellAFriendDialogFragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about fragment will show information about the currently running app.
 * <p/>
 * It can contain remark and contact information as well as action rows.
 */
public class About_Fragment extends AzimovList_F {

    /**
     * Set at the start of loadContent from the config, before any row is built. The row builders
     * read it to decide whether to add a left icon.
     */
    boolean showSocialIcons;

    /**
     * The loader callbacks do nothing here; the list is built in loadContent, not from a cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader,
                               Cursor cursor) {

    }

    /**
     * Adds info text
     *
     * @param adapter the adapter
     */
    private void addInfoText(MergeAdapter adapter) {
        // A resource flag decides whether a device id line is added under the version text.
        boolean showDetails = getResources().getBoolean(R.bool.about_show_device_id);
        StringBuilder sb = new StringBuilder();

        if (showDetails) {
            try {

                // A null unique id or activity throws NullPointerException here (UUID.fromString
                // needs a non-null string), and the catch then finishes the hosting activity.
                UUID deviceUUId = UUID.fromString(Util.getUniqueId(getActivity()));

                // Only the high 64 bits of the UUID are shown, as a decimal number.
                long deviceId = Math.abs(deviceUUId.getMostSignificantBits());
                sb.append("");
                // The blank lines separate the device id from the info text that is inserted at
                // position 0 below.
                sb.append("\n\n");
                sb.append(getString(R.string.about_device_id, String.valueOf(deviceId)));
            } catch (NullPointerException e) {
                getActivity().finish();
            }

        }

        // prepends the info text
        String versionStr = getInfoText();
        // Inserting at the front puts the info text before the device id line. If neither is
        // present the builder stays empty and no view is added.
        if (versionStr != null) {
            sb.insert(0, versionStr);
        }

        if (!TextUtils.isEmpty(sb)) {
            TextView textView = new AzimovTextView(getActivity());
            ViewUtil.setHtmlText(sb.toString(), textView);
            Theme.GetDimension dimension = Theme.GetDimension.create(getActivity());
            dimension.setResource(R.dimen.about_info_text_line_spacing);
            // The dimension resource gives extra spacing between lines, and the multiplier stays
            // at 1.
            textView.setLineSpacing(dimension.resolveFloat(), 1f);
            // 10 dp is turned into pixels for the current screen density and used on all four
            // sides.
            final int padding = Util.dpToPixels(10);
            textView.setPadding(padding, padding, padding, padding);
            // The one-argument addView adds the text as a non-enabled row, unlike the action rows,
            // which are added with true.
            adapter.addView(textView);
        }
    }


    /**
     * Adds the powered by row to the adapter
     *
     * @param adapter the adapter
     */
    private void addEventbaseRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_powered_by)
                : text;
        // An empty or null text from the section config falls back to the default powered-by
        // label.
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);

        if (showSocialIcons) {
            Drawable eventbaseDrawable = Theme.getDrawable("ic_social_eventbase", true);
            item.setIcon(eventbaseDrawable);
        }

        // on click
        item.setOnClickListener(this::onEventbaseClick);

        // add
        adapter.addView(item.build(), true);
    }


    /**
     * Adds the rate app row to the adapter
     *
     * @param adapter the adapter
     */
    private void addRateRow(MergeAdapter adapter, String text) {

        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_rate_this_app)
                : text;
        // Reads the same config flag that loadContent stores in showSocialIcons, so it agrees with
        // the other rows.
        boolean showLeftImage = CONFIG.isAboutSectionsShowLeftImage();
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);

        if (showLeftImage) {
            Drawable rateDrawable = Theme.getDrawable("ic_social_rate", true);
            item.setIcon(rateDrawable);
        }

        // on rate click
        item.setOnClickListener(this::onRateClick);

        // add
        adapter.addView(item.build(), true);
    }

    /**
     * Adds the send feedback row to the adapter
     */
    private void addFeedbackRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_send_feedback)
                : text;
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);

        if (showSocialIcons) {
            Drawable feedbackDrawable = Theme.getDrawable("ic_social_feedback", true);
            item.setIcon(feedbackDrawable);
        }

        // on feedback click
        item.setOnClickListener(this::onFeedbackClick);

        // add
        adapter.addView(item.build(), true);
    }

    /**
     * Adds the settings row to the adapter
     *
     * @param adapter the adapter
     * @param text    text of the row
     */
    private void addSettingsRow(MergeAdapter adapter, String text) {
        String tLabel = !TextUtils.isEmpty(text) ? text : getContext().getString(R.string.about_settings);
        // The row is added only when the settings screen has at least one item. Otherwise a
        // settings section adds nothing, even when the config asks for it.
        if (Settings_Fragment.hasAnySettingsItem(getContext())) {
            ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                    tLabel);
            if (showSocialIcons) {
                item.setIconRes(R.drawable.ic_about_settings);
            }

            // on settings click
            item.setOnClickListener(l -> ReplaceInfoUtil.openNav(new Nav("/settings")));

            // add
            adapter.addView(item.build(), true);
        }
    }

    /**
     * Adds the tell a friend row to the adapter
     *
     * @param adapter the adapter
     * @param text    text to use
     */
    private void addTellAFriendRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_tell_a_friend)
                : text;
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);
        if (showSocialIcons) {
            Drawable tellfriendDrawable = Theme.getDrawable("ic_social_tellafriend", true);
            item.setIcon(tellfriendDrawable);
        }

        // on tell a friend click
        item.setOnClickListener(this::onTellAFriendClick);

        // add
        adapter.addView(item.build(), true);
    }

    /**
     * Handles a tapped row
     *
     * @param url the url to load
     */
    private void onCustomUrlClick(String url, View v) {

        // With no network or an empty url, a tap on the row does nothing.
        if (NetworkUtil.isNetworkAvailable() && Util.isNotEmpty(url)) {
            Util.OpenWebSite.forUrl(getActivity(), url).open();
        }

    }

    /**
     * Adds the terms of service row to the adapter
     *
     * @param adapter the adapter
     * @param text    the text of the row
     */
    private void addTermsRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_view_terms_of_service)
                : text;
        // Same label-fallback, icon and click pattern as the other action rows; the tap opens the
        // terms of service url.
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);
        if (showSocialIcons) {
            Drawable termsDrawable = Theme.getDrawable("ic_view_terms_of_service", true);
            item.setIcon(termsDrawable);
        }

        // on terms click
        item.setOnClickListener(this::onTermsClick);

        // add
        adapter.addView(item.build(), true);
    }

    /**
     * On data protection officer email click handler
     *
     * @param view the clicked view
     */
    private void onDataProtectionEmailClick(View view) {
        // The activity is used as the Context for the email chooser.
        contactDataProtectionOfficer(getActivity());
    }

    /**
     * On data protection officer url click handler
     *
     * @param view the clicked view
     */
    private void onDataProtectionUrlClick(View view) {
        openDataProtectionUrl(getActivity());
    }


    /**
     * On eventbase click handler
     *
     * @param view the clicked view
     */
    private void onEventbaseClick(View view) {
        openEventbaseWebsite();
    }


    /**
     * Onclick handler for rate app
     *
     * @param view the clicked view
     */
    private void onRateClick(View view) {
        rateApp(getActivity());
    }

    /**
     * Onclick handler for send feedback
     *
     * @param view the clicked view
     */
    private void onFeedbackClick(View view) {
        sendFeedback(getActivity());
    }

    /**
     * On tell a friend click
     *
     * @param view the clicked view
     */
    private void onTellAFriendClick(View view) {
        shareApp(getActivity());
    }

    /**
     * On terms of service click handler
     *
     * @param view the clicked view
     */
    private void onTermsClick(View view) {
        openTermsOfService(getActivity());
    }

    /**
     * Opens the eventbase url
     */
    private void openEventbaseWebsite() {

        if (NetworkUtil.isNetworkAvailable()) {
            // The url comes from a string resource. An empty resource, or no network, leaves the
            // tap without effect.
            String POWERED_BY_URL = getString(R.string.about_powered_by_url);

            if (!TextUtils.isEmpty(POWERED_BY_URL)) {
                Util.openLink(getActivity(), POWERED_BY_URL);
            }
        }

    }

    /**
     * Rates the current app
     *
     * @param activity the activity
     */
    public static void rateApp(Activity activity) {
        // Both the store prompt and the ABOUT_RATE game action need the network; offline, nothing
        // happens. The label gets "..." appended before it is passed to Util.rateApp.
        if (NetworkUtil.isNetworkAvailable()) {
            Util.rateApp(activity, activity.getString(R.string.about_rate_this_app)
                    + "...");
            GameApi.getInstance().sendAction(GameActionType.ABOUT_RATE);
        }
    }

    /**
     * Sends feedback by email
     */
    public static void sendFeedback(Context context) {
        String emailMsg = INFO.getFeedbackEmailMessage();

        String subject = INFO.getFeedbackEmailSubject();
        subject = Settings.resolvePlaceholders(subject);
        // Placeholders are resolved before the app info is appended, so the appended feedback text
        // is not run through resolvePlaceholders.
        emailMsg = Settings.resolvePlaceholders(emailMsg);

        emailMsg += AppInfoUtil.toFeedbackString(Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo());
        Util.sendEmail(context, new String[]{
                        INFO.getFeedbackEmailAddress()
                },
                subject, emailMsg, null, context.getString(R.string.about_send_feedback));
        // The game action is sent after the email is handed off, whether or not the user sends it.
        GameApi.getInstance().sendAction(GameActionType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Shows the tell a friend dialog
     */
    @Deprecated
    public static void showTellAFriendDialog(final Activity activity) {
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException before
        // the dialog is shown.
        FragmentActivity fragAct = ((FragmentActivity) activity);
        new TellAFriendDialogFragment().show(fragAct
                        .getSupportFragmentManager(),
                "");
    }

    /**
     * Shares info about this app with another friend
     */
    public static void shareApp(final Activity activity) {
        Intent intent = new Intent();
        // ACTION_SEND with text/plain lets any app that takes shared text receive the subject and
        // body.
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String subject = INFO.getTellAFriendSubject();
        subject = Settings.resolvePlaceholders(subject);

        String text = INFO.getTellAFriendText();
        text = Settings.resolvePlaceholders(text);

        // Only when the configured text is empty after placeholder resolution is the default
        // message built. The string resource is formatted with the event website first and the app
        // package name second.
        if (TextUtils.isEmpty(text)) {
            AppInfo info = Product.getInstance()
                    .getAppComponent(AppInfoProvider.class)
                    .createInfo();
            String eventUrl = info.getEvent().getWebsite();
            text = String.format(Controller.getAppContext().getString(R.string.about_tell_a_friend_text), eventUrl, activity
                    .getPackageName());
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String title = null;

        // createChooser with a null title lets the system show its default chooser title.
        activity.startActivity(Intent.createChooser(intent, title));

    }

    /**
     * Opens the terms of service url in the browser
     *
     * @param context the context to use
     */
    private void openTermsOfService(final Context context) {
        // An empty terms url resource leaves the tap without effect.
        String URL_TERMS = context.getString(R.string.about_terms_of_service_url);
        if (!TextUtils.isEmpty(URL_TERMS)) {
            Util.OpenWebSite.forUrl(getActivity(), URL_TERMS).open();
        }
    }

    /**
     * Sends an email to the data protection officer
     *
     * @param context the context to use
     */
    public static void contactDataProtectionOfficer(final Context context) {
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo();
        String email = context.getString(R.string.about_data_protection_officer_email);
        String subject = Settings.resolvePlaceholders(INFO.getDataProtectionOfficerEmailSubject());
        String title = context.getString(R.string.about_contact_data_protection_officer);
        // The body starts with blank lines and a "----" separator, then the codes. For example
        // "App Code: X" and "Event Code: Y" each go on their own line, and the whole body is then
        // placeholder-resolved.
        String body = Settings.resolvePlaceholders("\n\n\n----\n" +
                "App Code: " + appInfo.getAppCode() + "\n" +
                "Event Code: " + appInfo.getEventCode());
        Util.sendEmail(context, new String[]{email}, subject, body, null, title);
    }

    /**
     * Opens the data protection officer url
     *
     * @param context the context to use
     */
    private void openDataProtectionUrl(Context context) {
        String dataProtectionUrl = context.getString(R.string.about_data_protection_officer_url);
        // An empty url resource leaves the tap without effect.
        if (!TextUtils.isEmpty(dataProtectionUrl)) {
            Util.openLink(getActivity(), dataProtectionUrl);
        }
    }

    /**
     * The rows come in a fixed order, each with its default label, and each is gated by its own
     * config flag. Terms and data protection email rows are added together, only when terms of
     * service are enabled. The data protection url row is never part of this list; it can only
     * come from its own section type.
     */
    private void addActionList(MergeAdapter adapter) {
        if (CONFIG.isAboutDisplayAppSettings()) {
            addSettingsRow(adapter, null);
        }
        if (CONFIG.isAboutDisplayRateThisApp()) {
            addRateRow(adapter, null);
        }
        if (CONFIG.isAboutDisplayTellAFriend()) {
            addTellAFriendRow(adapter, null);
        }
        if (CONFIG.isAboutDisplaySendFeedback()) {
            addFeedbackRow(adapter, null);
        }
        if (CONFIG.isAboutDisplayPoweredBy()) {
            addEventbaseRow(adapter, null);
        }
        if (new TosConfig().isTosEnabled()) {
            addTermsRow(adapter, null);
            addDataProtectionEmailRow(adapter, null);
        }
    }

    private void addDataProtectionEmailRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_contact_data_protection_officer)
                : text;
        // Shares its label and icon with the url variant below and differs only in the click
        // handler, which starts an email draft.
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);
        if (showSocialIcons) {
            Drawable termsDrawable = Theme.getDrawable("ic_contact_data_protection_officer", true);
            item.setIcon(termsDrawable);
        }

        // on data protection email click
        item.setOnClickListener(this::onDataProtectionEmailClick);

        // add
        adapter.addView(item.build(), true);
    }

    /**
     * Adds the contact data protection officer url row to the adapter
     *
     * @param adapter the adapter
     * @param text    the text of the row
     */
    private void addDataProtectionUrlRow(MergeAdapter adapter, String text) {
        // label to use
        String tLabel = TextUtils.isEmpty(text)
                ? getContext().getString(R.string.about_contact_data_protection_officer)
                : text;
        // Uses the same default label and icon as the email row, so the two look alike and differ
        // only in what a tap does.
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                tLabel);
        if (showSocialIcons) {
            Drawable termsDrawable = Theme.getDrawable("ic_contact_data_protection_officer", true);
            item.setIcon(termsDrawable);
        }

        // on data protection url click
        item.setOnClickListener(this::onDataProtectionUrlClick);

        // add
        adapter.addView(item.build(), true);
    }


    protected void addCustomRow(MergeAdapter adapter, String text, String url, String pictureUrl) {

        // The row is always enabled and uses a fixed custom-link icon resource.
        ViewUtil.MakeRowItem item = ViewUtil.MakeRowItem.create(getActivity(),
                text);
        item.setIconUrl(text);
        item.setIconRes(R.drawable.ic_about_custom_link);

        // on custom row click
        item.setOnClickListener(l -> onCustomUrlClick(url, l));

        // add
        adapter.addView(item.build(), true);
    }


    @Override
    protected void loadContent() {
        MergeAdapter adapter = new MergeAdapter();
        // Must be set before any row builder runs, since they all read it.
        showSocialIcons = CONFIG.isAboutSectionsShowLeftImage();

        // The string passed here is used as the fallback section list: header image, action list,
        // then info text.
        String jsonSections = CONFIG.getAboutSections("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");

        // Counts known section types, not rows actually added. A settings section that adds
        // nothing still blocks the fallback, and unknown types are ignored without setting it.
        boolean hasRows = false;

        try {
            JSONArray sections = new JSONArray(jsonSections);
            for (int i = 0; i < sections.length(); i++) {
                JSONObject rowDescription = sections.getJSONObject(i);
                // A missing type throws JSONException, which ends the loop. Rows added before that
                // entry stay, so [{"type":"info_image"},{}] shows only the header image. If the
                // first entry fails, the fallback below is used.
                String rowType = rowDescription.getString("type");
                // optString gives "" when there is no title, and each row builder then falls back
                // to its default label.
                String text = rowDescription.optString("title");
                switch (rowType) {
                    case "info_image":
                        addHeaderImage(adapter);
                        hasRows = true;
                        break;
                    case "settings":
                        addSettingsRow(adapter, text);
                        hasRows = true;
                        break;
                    case "ratethisapp":
                        addRateRow(adapter, text);
                        hasRows = true;
                        break;
                    case "tellafriend":
                        addTellAFriendRow(adapter, text);
                        hasRows = true;
                        break;
                    case "sendfeedback":
                        addFeedbackRow(adapter, text);
                        hasRows = true;
                        break;
                    case "view_terms_of_service":
                        addTermsRow(adapter, text);
                        hasRows = true;
                        break;
                    case "contact_data_protection_officer_email":
                        addDataProtectionEmailRow(adapter, text);
                        hasRows = true;
                        break;
                    case "contact_data_protection_officer_url":
                        addDataProtectionUrlRow(adapter, text);
                        hasRows = true;
                        break;
                    case "poweredby":
                        addEventbaseRow(adapter, text);
                        hasRows = true;
                        break;
                    case "action_list":
                        addActionList(adapter);
                        hasRows = true;
                        break;
                    case "info_text":
                        addInfoText(adapter);
                        hasRows = true;
                        break;
                    case "url":
                        // falls through
                    case "custom":
                        // For custom rows the label comes from "text", else "title". The link
                        // comes from "url", then "link_url", then "link", and the icon from
                        // "icon_android", then "icon_url", then "picture_url". At each step the
                        // first non-empty value wins.
                        String cText = rowDescription.optString("text");
                        if (TextUtils.isEmpty(cText)) {
                            cText = rowDescription.optString("title");
                        }

                        String url = rowDescription.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            url = rowDescription.optString("link_url");
                        }

                        if (TextUtils.isEmpty(url)) {
                            url = rowDescription.optString("link");
                        }

                        String pictureUrl = rowDescription.optString("icon_android");
                        if (TextUtils.isEmpty(pictureUrl)) {
                            pictureUrl = rowDescription.optString("icon_url");
                        }

                        if (TextUtils.isEmpty(pictureUrl)) {
                            pictureUrl = rowDescription.optString("picture_url");
                        }

                        addCustomRow(adapter, cText, url, pictureUrl);
                        hasRows = true;
                        break;
                }

            }
        } catch (JSONException e) {
            Log.verbose("About_Fragment", e.getMessage());
        }

        // Also covers an empty sections array and a config that failed to parse before adding
        // anything.
        if (!hasRows) {
            addHeaderImage(adapter);
            addActionList(adapter);
            addInfoText(adapter);
        }

        setListAdapter(adapter);

        Nav params = getNav();
        // A navigation action of "send_feedback" opens the feedback email right after the list is
        // set, so the screen can be used as a direct feedback entry point.
        if (params != null && TextUtils.equals(params.getAction(), "send_feedback")) {
            sendFeedback(getContext());
        }
    }

    /**
     * Adds the about image to the list
     *
     * @param adapter the adapter
     */
    protected void addHeaderImage(MergeAdapter adapter) {
        ImageView view = new AzimovImageView(getActivity());
        // Full width with wrap-content height. With adjustViewBounds, the view's height follows
        // the drawable's aspect ratio, and CENTER_INSIDE keeps the image from being cropped.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getActivity());
        builder.setResource(R.drawable.about_header_image);
        view.setImageDrawable(builder.build());
        view.setAdjustViewBounds(true);
        // Added as a non-enabled item, so the header image does not act as a tappable row.
        adapter.addView(view, false);
    }

    /**
     * Gets the text shown before the info text.
     *
     * @return the text, or null
     */
    protected String getInfoText() {
        // A null result means no info text is put in front of the device id, and if both are
        // absent the info block is left out.
        return INFO.getAboutInfoText();
    }

}
