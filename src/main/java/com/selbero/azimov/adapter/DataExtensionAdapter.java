/*
 * Binds cursor rows of extension data to list rows whose layout and behaviour depend on one IStyle
 * chosen at construction: plain action rows, a collapsible or editable description, downloadable
 * documents, a feedback form, a radio-button question or an embedded web page. The constructor
 * reads the JSON config and calls updateLayout, which fixes one layout id for every row. bindView
 * reads cursor columns 1 to 7 and dispatches on the style to the matching bind method. Action rows
 * get a click listener that runs handleAction, which may pass through attendee activation or a
 * login prompt before performAction opens mail, phone, media, a deep link or a web page and
 * reports a game action. Document rows fetch a file behind a progress dialog and open it when
 * done. The titleView and radioGroup fields keep views of the most recently bound row for the
 * getters.
 */
package com.selbero.azimov.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay.EStyle;
import com.selbero.azimov.model.DetailsDisplay.IStyle;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the data extension rows
 */
public class DataExtensionAdapter extends RowAdapter {

    /**
     * Layout
     */
    private int layoutId;

    /**
     * The style for the adapter
     */
    private final IStyle style;

    /**
     * Flag to show the type
     */
    private final boolean showType;

    /**
     * The configuration
     */
    protected JSONObject config;

    /**
     * Flag to enable editing
     */
    protected boolean editable;

    /**
     * The data object
     */
    private DataObject dataObject;

    /**
     * Should the thumbnails be moved to the right side
     */
    private boolean thumbRight;

    /**
     * Radio group (if any)
     */
    private RadioGroup radioGroup;

    /**
     * The title view or question label
     */
    protected TextView titleView;

    /**
     * The actions for styles
     */
    private IStyle[] actionStyles = {
            EStyle.ACTION_EMAIL,
            EStyle.ACTION_PHONE,
            EStyle.VIDEO,
            EStyle.MUSIC,
            EStyle.GOOGLE_PLAY,
            EStyle.DEEP_LINK,
            EStyle.ACTION_WEB,
            EStyle.ACTION_TWITTER,
            EStyle.LINK_REPLACE,
            EStyle.ACTION_FACEBOOK,
            EStyle.ACTION_LINKEDIN,
            EStyle.OPEN_EXTERNAL_ANDROID,
    };

    /**
     * Stores the row style, the type flag, the owning activity, the JSON config and the data
     * object the rows belong to; config may be null, in which case thumbRight stays false.
     */
    public DataExtensionAdapter(FragmentActivity activity,
                                Cursor cursor,
                                String themeCode,
                                IStyle style,
                                boolean showType,
                                String themetype,
                                JSONObject config,
                                DataObject dataObject)
    {
        // The base adapter gets the cursor with null as its third argument; the activity is then
        // stored in the inherited activity field explicitly.
        super(activity, cursor, null);

        this.style = style;
        this.showType = showType;
        this.activity = activity;
        this.config = config;
        this.dataObject = dataObject;

        if(config != null) {
            this.thumbRight = config.optBoolean("thumb_right", false);
        }

        // Must run after the fields above are set, since updateLayout reads style, editable,
        // showType and thumbRight to pick the layout id.
        updateLayout();
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row shares the one layout picked by updateLayout, whatever the cursor position.
        return this.layoutId;
    }

    /**
     * Toggle on whether we should show the header
     *
     * @return true to show header
     */
    @Override
    protected boolean shouldShowHeader() {
        // The header is shown only after enableEditing has been called.
        return this.editable;
    }

    /**
     * Override to update the clickable state (if we have a click action we should be clickable!)
     *
     * @param row rhw row view
     */
    protected void updateClickable(final View row) {
        // Rows whose style is one of the click-action styles keep their clickable state, and any
        // other style is made non-clickable. bindView calls this after setClickAction, because
        // setting a click listener makes an Android view clickable again.
        for(final IStyle actionStyle : actionStyles) {
            if(actionStyle == this.style) {
                return;
            }
        }
        row.setClickable(false);
    }

    /**
     * Enable editing
     */
    public void enableEditing() {
        // Switching to edit mode re-picks the layout: DESCRIPTION_SHOW_MORE moves from the
        // collapsible text layout to the edit text layout, and generic styles move to the edit row
        // layout.
        this.editable = true;
        updateLayout();
    }

    @Override
    public int getCount() {
        // When the documents placeholder applies, one row is reported so the empty-state row can
        // be drawn even though the cursor is empty.
        if (shouldShowEmptyDocuments()) {
            return 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The placeholder row is inflated fresh on each call instead of reusing the passed view,
        // then filled by showEmptyState.
        if (shouldShowEmptyDocuments()) {
            view = newView(context, getCursor(), parent);
            showEmptyState(view);
            return view;
        } else {
            return super.getView(position, view, parent);
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // The base class binds first; the columns read below are 1 value, 2 label, 3 subtitle, 4
        // action, 5 image URL, 6 type code and 7 serial.
        super.bindView(view, context, cursor);

        final String value = cursor.getString(1);
        String label = cursor.getString(2);
        String subtitle = cursor.getString(3);
        String action = cursor.getString(4);
        String imageUrl = cursor.getString(5);
        String type = cursor.getString(6);
        long serial = cursor.getLong(7);

        if (style.equals(EStyle.DESCRIPTION_SHOW_MORE)) {
            // An empty description in read mode collapses the container to height 0; the else
            // branch resets the height to WRAP_CONTENT because a recycled row may still carry the
            // zero height.
            if (TextUtils.isEmpty(value) && !editable) {
                // hide the container when there is no description
                final View descContainer = getViewHolder(view).getView(R.id.row_container);
                if (descContainer != null) {
                    descContainer.getLayoutParams().height = 0;
                }
            } else {
                final View descContainer = getViewHolder(view).getView(R.id.row_container);
                if (descContainer != null) {
                    descContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                final TextView description = view.findViewById(R.id.description);
                if (editable) {
                    // In edit mode the description field becomes titleView, so getTitleView hands
                    // callers the editable text.
                    titleView = description;
                    description.setText(value);
                } else {
                    // Read mode shows the text collapsed to the configured maximum line count,
                    // with the data object passed for tracking, and styles the row blue with
                    // rounded corners.
                    ViewUtil.setupCollapsibleTextWithTracking(
                            view,
                            value,
                            CONFIG.getDescriptionShowMoreMaxLines(),
                            getDataObject());

                    description.setTextColor(ContextCompat.getColor(context, R.color.bright_blue));
                    final Drawable bgDrawable = Theme.getDrawableById(context, R.drawable.round_corners_blue);
                    Reflect.setBackgroundDrawable(findRowContainer(view), bgDrawable);
                }
            }
        } else if (style.equals(EStyle.DOCUMENTS)) {
            // The value column is handed to bindDocument, which parses it into a document; the
            // serial identifies the owning object.
            bindDocument(view, value, serial);

        } else if (style.equals(EStyle.FEEDBACK)) {
            // The value column is passed on as the feedback form's number.
            bindFeedback(view, value);

        } else if (style.equals(EStyle.QUESTION)) {
            // The value column holds the stored answer to pre-select.
            bindQuestion(view, value);

        } else if (style.equals(EStyle.EMBEDDED_WEBSITE)) {
            // The value column holds the URL template to load.
            bindWebsite(view, value);

        } else {
            // show the title
            if (TextUtils.isEmpty(label) && config != null && !editable) {
                // The label falls back in order: cursor label, config title_txt, a semantic label
                // from the style and type code, then the raw value; the first two fallbacks apply
                // only in read mode. For example an ACTION_PHONE row with no label or title_txt
                // and type "v" gets SEMANTICS.detailActionCall("venue").
                label = config.optString("title_txt");
            }
            if (TextUtils.isEmpty(label) && !editable) {
                label = getSemanticLabel(type);
            }
            if (TextUtils.isEmpty(label)) {
                label = value;
            }
            // In edit mode the title is bound even when empty, so the field can still be typed
            // into.
            if (!TextUtils.isEmpty(label) || editable) {
                this.titleView = view.findViewById(R.id.title);
                this.titleView.setText(label);

                // if no subtitle, support for configuration settings
                TextView subtitleTxt = view.findViewById(R.id.subtitle);
                // optString yields an empty string for a missing key, so an absent subtitle_txt
                // leaves the subtitle hidden.
                if (TextUtils.isEmpty(subtitle)) {
                    if (config != null) {
                        subtitle = config.optString("subtitle_txt");
                    }
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    ViewUtil.setHtmlText(subtitle, subtitleTxt);
                    subtitleTxt.setVisibility(View.VISIBLE);
                } else {
                    subtitleTxt.setVisibility(View.GONE);
                }

                // configure icon
                final ImageView iconView = view.findViewById(R.id.detail_image);

                Drawable placeHolderDrawable = null;

                // configured drawable
                if (config != null && config.has("thumb-android")) {
                    // A drawable named in config under thumb-android takes priority over the
                    // style's built-in icon.
                    placeHolderDrawable = Theme.getDrawable(config.optString("thumb-android"), true);
                }

                // style drawable
                if (placeHolderDrawable == null) {
                    placeHolderDrawable = createIconDrawable(context);
                }

                // The icon is hidden only when there is neither a placeholder nor an image URL;
                // otherwise the image task loads imageUrl with the placeholder set on it.
                if (placeHolderDrawable == null && TextUtils.isEmpty(imageUrl)) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setVisibility(View.VISIBLE);

                    final ImageUtil.PopulateImageView task = ImageUtil.PopulateImageView.ofUrl(iconView, imageUrl);

                    task.setPlaceholder(placeHolderDrawable);
                    task.start();
                }

                // The action column wins when present; otherwise the value itself is the action,
                // such as a bare phone number or URL, and the label becomes the content passed on,
                // for example as a web page title.
                setClickAction(view, !TextUtils.isEmpty(action) ? action : value, label);

                // Hint and default value apply only while editing; the default is written when the
                // empty field gains focus, not at bind time, so an untouched field stays empty.
                if (config != null && editable) {
                    if (titleView != null) {
                        if (config.has("placeholder")) {
                            titleView.setHint(config.optString("placeholder"));
                        }

                        if (config.has("default_value")) {
                            // The default value is written into the title field that gains
                            // focus.
                            titleView.setOnFocusChangeListener((view1, onFocus) -> applyDefaultValue(view1, onFocus));
                        }
                    }
                }

                // show the type of the linked object
                if (showType) {
                    // Type code "et" maps to an Index and "e" to an Event built from the serial,
                    // whose name is shown in upper case; any other code hides the type label.
                    final TextView et = view.findViewById(R.id.event_type);
                    DataObject dataObject = null;
                    switch (type) {
                        case "et":
                            dataObject = new Index(serial);
                            break;
                        case "e":
                            dataObject = new Event(serial);
                            break;
                        default:
                            break;
                    }

                    if (dataObject != null) {
                        et.setText(dataObject.name().toUpperCase());
                        et.setVisibility(View.VISIBLE);
                    } else {
                        et.setVisibility(View.GONE);
                    }
                }
            }

            updateClickable(view);
        }
    }

    /**
     * Returns the data object passed to the constructor; bindView hands it to the collapsible-text
     * tracking.
     */
    protected DataObject getDataObject() {
        return this.dataObject;
    }

    /**
     * Cause and update and reflect the change in the adapter entry
     */
    private void updateLayout() {
        // Checks run in priority order: the description, website and question styles pick their
        // own layouts whatever the flags, then editing, then showType, then thumbRight. Among the
        // first three only DESCRIPTION_SHOW_MORE has a separate edit layout.
        if (style.equals(EStyle.DESCRIPTION_SHOW_MORE)) {
            this.layoutId = editable ? R.layout.row_extension_data_edit_text : R.layout.row_extension_data_collapsable_text;
        } else if (style.equals(EStyle.EMBEDDED_WEBSITE)) {
            this.layoutId = R.layout.row_extension_embedded_website;
        } else if (style.equals(EStyle.QUESTION)) {
            this.layoutId = R.layout.row_extension_data_question;
        } else if (editable) {
            this.layoutId = R.layout.row_extension_data_edit;
        } else if (showType) {
            this.layoutId = R.layout.row_mainlist_event_ch3;
        } else if (this.thumbRight) {
            this.layoutId = R.layout.row_mainlist_event_ch2;
        } else {
            this.layoutId = R.layout.row_mainlist_event_ch;
        }
    }

    /**
     * Returns the drawable that matches the icon type
     *
     * @return the icon
     */
    private Drawable createIconDrawable(final Context context) {
        // based on the type of the style
        if (style.equals(EStyle.VIDEO)) {
            // Each branch builds a themed drawable from one resource; styles without a case return
            // null, leaving the icon to config or the image URL.
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_video);
            return builder.build();
        } else if (style.equals(EStyle.MUSIC)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_headphones);
            return builder.build();
        } else if (style.equals(EStyle.GOOGLE_PLAY)) {
            // GOOGLE_PLAY reuses the headphones icon that MUSIC also uses.
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_headphones);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_EMAIL)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_mail);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_PHONE)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_phone);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_FACEBOOK)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_facebook);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_TWITTER)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_twitter);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_LINKEDIN)) {
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_linkedin);
            return builder.build();
        } else if (style.equals(EStyle.ACTION_WEB) ||
                style.equals(EStyle.LINK_REPLACE) ||
                style.equals(EStyle.DEEP_LINK) ||
                style.equals(EStyle.DEEP_LINK_FIX)) {
            // The web, link-replace and both deep-link styles share the website icon.
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.ic_website);
            return builder.build();
        }
        return null;
    }

    /**
     * Returns a description of the type of this extension
     *
     * @param semanticFor the propertry
     * @return the description
     */
    private String getSemanticLabel(final String semanticFor) {
        // prepare object for semantics
        String semanticObj = "event";
        // Unknown type codes keep the "event" default; the mapped object name is passed into the
        // SEMANTICS text that matches the style.
        switch (semanticFor) {
            case "a":
                semanticObj = "attendee";
                break;
            case "v":
                semanticObj = "venue";
                break;
            case "et":
                semanticObj = "event_type";
                break;
            case "e":
                semanticObj = "event";
                break;
        }

        if (style.equals(EStyle.ACTION_FACEBOOK)) {
            return SEMANTICS.detailActionViewFacebook(semanticObj);
        } else if (style.equals(EStyle.ACTION_TWITTER)) {
            return SEMANTICS.detailActionViewTwitter(semanticObj);
        } else if (style.equals(EStyle.ACTION_LINKEDIN)) {
            return SEMANTICS.detailActionViewLinkedin(semanticObj);
        } else if (style.equals(EStyle.ACTION_EMAIL)) {
            return SEMANTICS.detailActionExchangeEmail(semanticObj);
        } else if (style.equals(EStyle.ACTION_PHONE)) {
            return SEMANTICS.detailActionCall(semanticObj);
        } else if (style.equals(EStyle.ACTION_WEB) || style.equals(EStyle.LINK_REPLACE)) {
            return SEMANTICS.detailActionViewWebsite(semanticObj);
        } else if (style.equals(EStyle.MUSIC)) {
            return SEMANTICS.detailActionPlayMusic(semanticObj);
        } else if (style.equals(EStyle.GOOGLE_PLAY)) {
            return SEMANTICS.detailActionGooglePlay(semanticObj);
        } else if (style.equals(EStyle.VIDEO)) {
            return SEMANTICS.detailActionWatchVideo(semanticObj);
        }
        // Styles with no semantic text return null, which sends bindView on to using the value as
        // the label.
        return null;
    }

    /**
     * Fills the default only when focus arrives on an empty field, so text the user already typed
     * is never overwritten.
     */
    private void applyDefaultValue(final View view, final boolean onFocus) {
        if (onFocus && TextUtils.isEmpty(((TextView) view).getText())) {
            ((TextView) view).setText(config.optString("default_value"));
        }
    }

    // !!!!!!!!!!!!!!!!!!
    // Loading of actions
    // !!!!!!!!!!!!!!!!!!

    /**
     * Set the clicklistener
     *
     * @param row     the row view
     * @param action  the action
     * @param content the content to show
     */
    private void setClickAction(final View row, final String action, final String content) {
        // The action and content are captured per row, so each click replays the values bound at
        // that time.
        row.setOnClickListener(v -> handleAction(action, content, v));
    }

    /**
     * Handles the action
     *
     * @param action  the action to take
     * @param content the content
     * @param v       the view
     */
    private void handleAction(final String action, final String content, final View v) {
        // Only configs with needs_login true pass through the login gates. Each gate returns true
        // when it has started a flow that runs the action later, or drops it, and the direct call
        // below is then skipped.
        if (this.config != null && this.config.optBoolean("needs_login", false)) {
            // we need to check if we need activation (one time only)
            if (requestActivation(action, content)) {
                return;
            }
            if (performIfLoggedIn(action, content)) {
                return;
            }
        }

        performAction(action, content);
    }

    /**
     * Attempts to log in a user and then perform action
     *
     * @param action the action
     */
    private boolean performIfLoggedIn(final String action, final String content) {
        // When a login prompt is required the action waits for onLoginResult; returning false
        // tells the caller it may act at once.
        if (AttendeeApi.getInstance().requiresLoginPrompt()) {
            AttendeeApi.getInstance().prepareLogin(
                    this.activity,

                    loggedIn ->
                            onLoginResult(action, content, loggedIn));
            return true;
        }
        return false;
    }

    /**
     *
     * @param action gives us the action to take
     * @return true if we are already busy performing activation
     */
    private boolean requestActivation(final String action, final String content) {
        // Activation is attempted only for a user not yet logged in; the action then runs from
        // onActivated, while onUnknown and onDenied drop it.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(
                    this.activity,
                    new AttendeeApi.OnAttendeeActivatedListener() {

                        @Override
                        public void onUnknown() {
                        }

                        // Helper inside the listener that performs the action with the values
                        // passed to it, which shadow the captured parameters of the same names.
                        private void runAction(final String action, final String content) {
                            performAction(action, content);
                        }

                        // After activation, whether or not it succeeded, the login check runs
                        // again: if it starts a prompt the action waits for onLoginResult,
                        // otherwise the action is posted to the main thread.
                        @Override
                        public void onActivated(final boolean success) {
                            // now check if this has updated the attendee to a logged in state
                            if (!performIfLoggedIn(action, content)) {
                                // no need for another login request, so perform action
                                Util.runOnMainThread(() -> runAction(action, content));
                            }
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Whether the placeholder for missing documents should be shown
     *
     * @return true if the documents style has no rows and the placeholder is enabled
     */
    private boolean shouldShowEmptyDocuments() {
        // super.getCount is used because the overridden getCount calls this method; a null cursor
        // never shows the placeholder.
        return this.style.equals(EStyle.DOCUMENTS) && getCursor() != null && super.getCount() == 0 &&
                CONFIG.isDocumentShowNoDoc();
    }

    /**
     * Download a document
     *
     * @param doc           the document to download
     * @param originalSerial the original serial of the object
     */
    private void downloadDocument(final Doc doc, final String eventCode, final String originalSerial, final View v) {
        // Without a network the click does nothing: no game action is sent and the row stays
        // clickable.
        if(!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        // The game action is reported before the fetch starts, so it counts attempts rather than
        // completed downloads.
        GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_DOCUMENT, this.dataObject, doc.getId());
        // onDocumentDownloaded makes the row clickable again once the completion callback has run.
        v.setClickable(false); // prevent double presses of the same button

        // Overriding onSearchRequested to return false keeps the search key from interrupting the
        // non-cancelable dialog.
        final ProgressDialog dlg = new ProgressDialog(this.activity) {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        dlg.setTitle(R.string.downloading_document);
        dlg.setCancelable(false);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlg.show();

        // fetchDocument gets two callbacks: completion goes through onDownloadComplete, and
        // progress updates are posted to the main thread before they touch the dialog.
        Product.getInstance().createGetDocumentsRequest().fetchDocument(
                this.activity,
                eventCode,
                originalSerial,
                doc,
                (url, file, msg, error) -> onDownloadComplete(dlg, v, url, file, msg, error), (progress, total) -> Util.runOnMainThread(() -> {
                    // Progress is scaled to a percentage: 512 of 2048 gives 512 * 100 / 2048 = 25.
                    dlg.setMax(100);
                    dlg.setProgress((int) (progress * 100 / total));
                }));
    }

    /**
     * Executed on complete
     *
     * @param key      key
     * @param file     file
     * @param msg      msg
     * @param hasError the error
     */
    private void onDownloadComplete(ProgressDialog dlg, final View v, final String key, final File file, final String msg, final boolean hasError) {
        // in case the activity has closed while reading, we do nothing
        if (this.context == null) {
            return;
        }

        // The result is handed to the main thread, since the dialog and row views must be changed
        // there.
        Util.runOnMainThread(() -> onDocumentDownloaded(dlg, v, file, msg));
    }

    /**
     * On document downloaded
     *
     * @param dlg  dlg
     * @param file fle
     * @param msg  msg
     */
    private void onDocumentDownloaded(final ProgressDialog dlg, final View v, final File file, final String msg) {
        dlg.dismiss();
        v.setClickable(true);
        // A null file means failure, and msg is then shown through the documents request's error
        // display; on success the PDF opens and the row icon switches to the done mark.
        if (file != null) {
            Util.openPdf(this.context, file);
            ((ImageView) v.findViewById(R.id.detail_image)).setImageResource(R.drawable.ic_done);
        } else {
            Product.getInstance().createGetDocumentsRequest().showError(this.activity, msg);
        }
    }

    /**
     * Perform the action on the app, replacing some basic id's
     *
     * @param action  the action
     * @param content the content to show
     */
    private void performAction(final String action, final String content) {
        // An empty action does nothing; each branch handles one style group, and most report a
        // hashed game action.
        if (!TextUtils.isEmpty(action)) {
            if (style.equals(EStyle.ACTION_EMAIL)) {
                // A bare value gets the mailto: scheme prefixed, while a value already starting
                // with mailto: is used unchanged.
                final String prompt = action.startsWith("mailto:") ? action : String.format("mailto:%s", action);

                Util.sendMailTo(this.activity,
                        prompt);
                GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_EMAIL, this.dataObject, action);

            } else if (style.equals(EStyle.ACTION_PHONE)) {
                Util.callPhone(this.activity, action, null);
                GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_PHONE, this.dataObject, action);

            } else if (style.equals(EStyle.VIDEO)) {
                // Video playback sends no game action, unlike the music branch.
                EventObj.playVideo(this.activity, action);
            } else if (style.equals(EStyle.MUSIC)) {
                EventObj.openMediaUrl(this.activity, action);
                GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_AUDIO, this.dataObject, action);
            } else if (style.equals(EStyle.DEEP_LINK) ||
                    style.equals(EStyle.DEEP_LINK_FIX) ||
                    style.equals(EStyle.OPEN_EXTERNAL_ANDROID)
            ) {

                // get the uri and prepare
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                // The new-task flag lets the intent start from the adapter's context, which
                // Android requires when that context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final PackageManager pm = context.getPackageManager();
                // queryIntentActivities checks whether any installed app handles the URI; if none
                // does, the market is opened for config android_package_name, which is null when
                // config is null and empty when the key is missing.
                final boolean valid = pm.queryIntentActivities(intent, 0).size() > 0;
                final String packageName = (!valid && this.config != null) ? this.config.optString("android_package_name") : null;
                if (valid) {
                    context.startActivity(intent);
                } else {
                    // no package to handle it, we might as well send the user to market
                    Util.openMarket(context, packageName);
                }
            } else if (style.equals(EStyle.ACTION_WEB) ||
                    style.equals(EStyle.LINK_REPLACE) ||
                    style.equals(EStyle.ACTION_TWITTER) ||
                    style.equals(EStyle.ACTION_FACEBOOK) ||
                    style.equals(EStyle.ACTION_LINKEDIN)
            ) {

                String url = action;
                // LINK_REPLACE URLs are first filled in from the data object's template and
                // authenticated by resolveUrl.
                if (style.equals(EStyle.LINK_REPLACE)) {
                    url = resolveUrl(url);
                }

                // prefix twitter values that are not full URLs
                if (style.equals(EStyle.ACTION_TWITTER) &&
                        !url.startsWith("http://") &&
                        !url.startsWith("https://")) {
                    // A Twitter value that is not a full http or https URL, such as a handle like
                    // "news", gets the mobile Twitter address prepended to form the profile URL.
                    url = "https://mobile.twitter.com/" + url;
                }

                // open the URL
                final Util.OpenWebSite open = Util.OpenWebSite.forUrl(this.activity, url);
                open.withTitle(content);
                open.open();

                // The reported value is the final URL after resolving and prefixing.
                GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_WEBSITE, this.dataObject, url);
            }
        }
    }

    /**
     * Bind a document
     *
     * @param row          the row
     * @param categoryName the category id
     * @param serial       the serial
     */
    private void bindDocument(final View row, final String categoryName, final long serial) {
        // check of the document exists
        final Doc doc = Product.getInstance().createGetDocumentsRequest().parseDoc(categoryName);
        // parseDoc returning null means the value holds no usable document, so the row shows the
        // no-documents placeholder instead.
        if (doc == null) {
            showEmptyState(row);
            return;
        }

        // show the title of the document
        TextView title = row.findViewById(R.id.title);
        title.setText(doc.getTitle());

        // show the subtitle
        final String bodyText = doc.getSubtitle();
        if (!TextUtils.isEmpty(bodyText)) {
            TextView body = row.findViewById(R.id.subtitle);
            body.setText(bodyText);
            body.setVisibility(View.VISIBLE);

        } else {
            row.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }
        row.findViewById(R.id.detail_image).setVisibility(View.VISIBLE);
        // The download is keyed by the current event's original code and the object's original
        // serial; with no current event the code is null.
        final String originalSerial = Event.getOriginalSerial(serial);
        final EventDTO event = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEvent();
        final String originalCode = event != null ? event.getOriginalCode() : null;

        // The cacheDocument result picks the icon: the done mark when it returns true, a download
        // arrow otherwise.
        if (Product.getInstance().createGetDocumentsRequest().cacheDocument(this.context, originalCode,
                originalSerial, doc)) {
            ((ImageView) row.findViewById(R.id.detail_image)).setImageResource(R.drawable.ic_done);

        } else {
            ((ImageView) row.findViewById(R.id.detail_image)).setImageResource(R.drawable.ic_file_download);
        }

        // populate the actions for the rows
        row.setOnClickListener(v -> downloadDocument(doc, originalCode, originalSerial, v));
    }

    /**
     * Bind a website
     *
     * @param frame the frame
     * @param url   the url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindWebsite(final View frame, final String url) {
        final WebView webView = frame.findViewById(R.id.webview);
        // The URL passes through template replacement and authentication before loading.
        final String resolved = resolveUrl(url);
        webView.loadUrl(resolved);

        // prevent this navigating to the web browser
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation is loaded in the same WebView and reported as handled, so links
            // stay in the row instead of opening an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(//NOPMD
                                                    WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        final String useragent = CONFIG.getUserAgent();
        if (!TextUtils.isEmpty(useragent)) {
            webView.getSettings().setUserAgentString(useragent);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(CONFIG.isWebviewEnableViewport());
        // Online, normal cache rules apply; offline, cached content is used even when expired,
        // with the network only as fallback.
        if(NetworkUtil.isNetworkAvailable()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // The row height comes from config height in dp, converted to pixels; a missing key gives
        // 0 and so a zero-height row.
        int height = config.optInt("height");
        height = Util.dpToPx(height);
        frame.findViewById(R.id.row_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

    }

    /**
     * Bind the feedback form
     *
     * @param row   the row
     * @param value the value
     */
    private void bindFeedback(final View row, final String value) {
        // Only a FeedbackViewGroup row is filled; the value column must hold an integer, since
        // Integer.valueOf throws NumberFormatException on other text or null.
        if (row instanceof FeedbackViewGroup) {
            // try to populate the feedback form if possible
            ((FeedbackViewGroup) row).loadDataObject(dataObject, Integer.valueOf(value));
        }
    }

    /**
     * Shows a placeholder when no documents could be found
     *
     * @param row the row to bind
     */
    private void showEmptyState(final View row) {
        // Besides showing the no-documents text, the listener and clickability are cleared so a
        // recycled document row cannot still start a download.
        ViewUtil.setTextResOrHide((TextView) row.findViewById(R.id.title), R.string.no_documents, this.context);
        row.findViewById(R.id.subtitle).setVisibility(View.GONE);
        row.findViewById(R.id.detail_image).setVisibility(View.GONE);
        row.setOnClickListener(null);
        row.setClickable(false);
    }

    /**
     * Bind to the question
     *
     * @param row    the row
     * @param answer the answer
     */
    private void bindQuestion(final View row, final String answer) {
        // The group is kept for getRadioGroup and replaced on each bind, so it refers to the last
        // bound question row.
        this.radioGroup = row.findViewById(R.id.radioGroup1);
        try {

            TextView title = row.findViewById(R.id.title);
            // getString and getJSONArray throw when title_txt or answers is missing; the catch
            // then logs it and the radio buttons stay as they were, since removeAllViews has not
            // yet run.
            title.setText(this.config.getString("title_txt"));
            setDefaultTextColor(title, this.context);

            final JSONArray answers = this.config.getJSONArray("answers");

            // select the correct answer
            int idx = -1;
            // The answer is compared with each option and the last match wins for duplicates. For
            // answers ["Yes", "No"] and answer "No", idx becomes 1 and the second button is
            // checked; no match leaves idx at -1 and nothing checked.
            if (!TextUtils.isEmpty(answer)) {
                for (int i = 0; i < answers.length(); i++) {
                    final String val = answers.getString(i);
                    if (val.equals(answer)) {
                        idx = i;
                    }
                }
            }

            // Buttons are rebuilt on every bind so a recycled row never keeps another question's
            // options.
            radioGroup.removeAllViews();
            final int margin = Util.dpToPx(10);
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, 0);

            for (int i = 0; i < answers.length(); i++) {
                final String selected = answers.getString(i);
                // The inherited useThemeWrapper flag decides whether buttons get the default radio
                // button style through a theme wrapper or the activity's own theme.
                final AzimovRadioButton rb = new AzimovRadioButton(this.useThemeWrapper ?
                        new ContextThemeWrapper(context, R.style.defaultRadioButton)
                        : activity);

                // A generated id lets the RadioGroup track which button is checked.
                ViewUtil.generateId(rb);

                // assign the question
                rb.setTag(R.id.question_id, i);
                rb.setText(selected);
                // Options are selectable only in edit mode; in read mode the stored answer is
                // shown disabled.
                rb.setEnabled(this.editable);
                setDefaultTextColor(rb, context);

                radioGroup.addView(rb, params);
                rb.setButtonDrawable(R.drawable.azm_radiobtn_bg_tint);
                // select this option
                if (idx >= 0 && idx == i) {
                    rb.setChecked(true);
                }
            }
        } catch (JSONException e) {
            Log.errorWithThrowable("DataExtensionAdapter", "Error while parsing a question JSON options", e);
        }
    }

    // !!!!!!!!!!!!!!
    // Util
    // !!!!!!!!!!!!!!

    /**
     * Resolves an URL
     *
     * @param url   the URL to resolve
     * @return the URL
     */
    private String resolveUrl(String url) {
        // resolve the replacement
        if (this.dataObject != null) {
            // Template replacement needs a data object; an optional trim map from config is
            // converted with Util.jsonToMap and passed along. Without a data object the URL goes
            // straight to the authentication step.
            Map<String, String> trim = null;
            if (this.config != null && config.has("trim")) {
                trim = Util.jsonToMap(this.config.optJSONObject("trim"));
            }
            url = this.dataObject.parseTemplate(this.context, url, trim, false);
        }
        return Product.getInstance().createUrlAuthReplacer().getAuthenticatedUrl(this.context, url);
    }

    // !!!!!!!!!!!!!!
    // ACCESS
    // !!!!!!!!!!!!!!

    public RadioGroup getRadioGroup() {
        // Returns the group from the most recent question bind, or null before any question row is
        // bound.
        return radioGroup;
    }

    public TextView getTitleView() {
        // Returns the title or description field from the most recent bind that set it, or null
        // before then.
        return titleView;
    }

    // !!!!!!!!!!!!!
    // EVENT API
    // !!!!!!!!!!!!!

    /**
     * Performs the action once the login succeeded
     *
     * @param success true if success
     */
    private void onLoginResult(final String action, final String content, final Boolean success) {
        // A null result counts as failure, and a failed login drops the action without any
        // message.
        if (success != null && success) {
            Util.runOnMainThread(() ->
                    performActionDeferred(action, content));
        }
    }

    /**
     * Deferres the performing of the action in case the log in is finalized late
     *
     * @param action  the action
     * @param content the content
     */
    private void performActionDeferred(String action, String content) {
        // Called only from onLoginResult, through runOnMainThread, so the action runs on the main
        // thread.
        performAction(action, content);
    }

}
