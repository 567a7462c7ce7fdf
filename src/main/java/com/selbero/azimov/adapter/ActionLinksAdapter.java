/*
 * Turns action-link cursor rows into list rows. Each row becomes a banner, a nested row of tiles,
 * a hidden entry, or a titled entry with a thumbnail and an optional unread badge. Every click
 * goes through sendActionAndOpen, which reports a game action carrying the link id and then lets
 * openLink dispatch on the action type to video, web, PDF, email, navigation or about helpers.
 * createLinkView expands ROW and COLUMN links recursively, loading children by parent id with
 * layout flags computed once in the constructor. Each unread-badge subscription is held in
 * disposables and also tagged on its row view, so rebinding that view removes the old subscription
 * first.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that handles rows within the ActionLink fragment.
 *
 */
public class ActionLinksAdapter extends CursorAdapter {

    /**
     * Holds the unread-count subscriptions that bindView adds, one for each bound inbox row view.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    private LayoutInflater inflater;
    private Context context;
    private FragmentActivity activity;
    private ActionLinks_Fragment.OnRowSelectedListener rowSelectedListener;
    /**
     * Derived once from the fragment placement and passed to ActionLink.loadByParent, so nested
     * children are loaded with the same layout selection as the list itself.
     */
    private boolean tabletNotSlave;
    private boolean useLandscapeLayout;

    /**
     * When true, bindView hides the thumbnail of ordinary rows instead of loading an image or
     * icon.
     */
    private boolean textOnly = false;

    /**
     * The false argument turns off CursorAdapter auto-requery. The inflater and activity come from
     * the fragment's activity, while the context field holds the application context used for
     * themed resources and child views.
     */
    public ActionLinksAdapter(AzimovFragment fragment, Cursor c, boolean textOnly, ActionLinks_Fragment.OnRowSelectedListener rowSelectedListener) {
        super(fragment.getActivity(), c, false);
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.context = Controller.getAppContext();
        this.activity = fragment.getActivity();
        this.rowSelectedListener = rowSelectedListener;
        this.textOnly = textOnly;

        FragmentPlacement placement = fragment.getPlacement();
        tabletNotSlave = Util.isTabletNotSlave(activity, placement);
        useLandscapeLayout = Util.shouldUseLandscapeLayout(activity, placement);
    }

    // Listen for row click
    private void handleRowClick(ActionLink actionLink, View view) {
        sendActionAndOpen(view, actionLink);
        if (Util.isSlotShown(activity)) {
            rowSelectedListener.onRowSelected(view);
        }
    }

    private void handleTileClick(ActionLink actionLink, View view) {
        sendActionAndOpen(view, actionLink);
    }

    private void handleVideoClick(ActionLink actionLink, View view) {
        sendActionAndOpen(view, actionLink);
    }

    /**
     * The dialog is dismissed whether or not the fetch produced a file, so a null file closes the
     * dialog without opening anything.
     */
    private void dismissAndOpenPdf(ProgressDialog progressDialog, File file) {
        progressDialog.dismiss();
        if (file != null) {
            Util.openPdf(context, file);
        }
    }

    /**
     * Only the dialog and file are used; posting through Util.runOnMainThread makes both the
     * dismiss and the open happen on the main thread.
     */
    private void onPdfDownloaded(ProgressDialog progressDialog, String filePath, File file, String key, boolean wasDownloaded) {
        Util.runOnMainThread(() -> dismissAndOpenPdf(progressDialog, file));
    }

    /**
     * The action is reported before opening, keyed "serial" with the link id, so it is sent even
     * for types that openLink does not handle.
     */
    private void sendActionAndOpen(View view, ActionLink actionLink) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("serial", actionLink.linkId);

        GameApi.getInstance().sendActionWithData(GameActionType.ACTION_LINK, data);

        openLink(view, actionLink);
    }

    private void openSettings() {
        ReplaceInfoUtil.openNav(new Nav("/settings"));
    }

    /**
     * The same themed margin sizes tile margins, all four video margins, and the child list
     * padding in bindView.
     */
    private int getRowMargin() {
        Theme.GetDimension dimension = Theme.GetDimension.create(context);
        dimension.setResource(R.dimen.row_margin);
        return dimension.resolveInt();
    }

    /**
     * Create a tile view
     */
    private View createTileView(final ActionLink actionLink) {

        // Inflated with no parent; createTileView sets the layout params itself at the end.
        View tile = View.inflate(context, R.layout.action_link_tile, null);

        ResizableImageView imageView = tile.findViewById(R.id.tile_image);

        // pictureSize is passed unparsed to the image view to fix its aspect ratio, so the tile
        // reserves its height before the image arrives.
        if (!TextUtils.isEmpty(actionLink.pictureSize)) {
            imageView.setFixedRatioFromString(actionLink.pictureSize);
        }

        // Placeholder shown when the tile has no image
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
        builder.setResource(R.drawable.tile_placeholder);
        Drawable placeholder = builder.build();
        if (!TextUtils.isEmpty(actionLink.pictureUrl)) {
            ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.with(imageView, actionLink.pictureUrl);
            populate.setPlaceholder(placeholder);
            populate.execute();
        } else {
            // Just show placeholder
            imageView.setImageDrawable(placeholder);
        }

        TextView titleText = tile.findViewById(R.id.tile_title);
        // This badge view is looked up under R.id.title and is always hidden on tiles.
        TextView badgeText = tile.findViewById(R.id.title);


        // A tile shows its title as text only when it has no picture; with a picture, the title
        // becomes the content description so the tile still has a spoken label.
        if (TextUtils.isEmpty(actionLink.pictureUrl)) {
            titleText.setText(actionLink.title);
            titleText.setTextColor(Theme.getColor(context, R.color.tile_text));
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            tile.setContentDescription(actionLink.title);
        }
        badgeText.setVisibility(View.GONE);

        // BLANK tiles get no click handling, and the foreground is cleared as well when the root
        // is a FrameLayout.
        if (actionLink.actionType != ActionLink.ActionType.BLANK) {
            tile.setClickable(true);
            tile.setOnClickListener(v -> handleTileClick(actionLink, v));
        } else {
            if (tile instanceof FrameLayout) {
                tile.setForeground(null);
            }
            tile.setOnClickListener(null);
            tile.setClickable(false);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rowMargin = getRowMargin();
        // Only left and top margins are set; bindView pads the child list on the right, and at the
        // bottom of the last row, which closes the remaining sides.
        layoutParams.setMargins(rowMargin, rowMargin, 0, 0);
        tile.setLayoutParams(layoutParams);

        return tile;
    }

    /**
     * Recursive: a ROW or COLUMN becomes a LinearLayout whose children are built by calling
     * createLinkView again on each child link, so nesting depth follows the stored data.
     */
    private View createLinkView(ActionLink actionLink) {
        final View view;
        if ((actionLink.actionType == ActionLink.ActionType.ROW) || (actionLink.actionType == ActionLink.ActionType.COLUMN)) {

            LinearLayout row = new LinearLayout(context);
            view = row;
            row.setOrientation(actionLink.actionType == ActionLink.ActionType.ROW ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            ViewGroup.LayoutParams rowParams;
            if (actionLink.actionType == ActionLink.ActionType.COLUMN) {

                int weight = 1;

                // A COLUMN's actionValue is its layout weight when it is all digits, otherwise 1.
                // For example, columns with values "2" and "1" inside a horizontal row get width 0
                // and weights 2 and 1, so the first takes two thirds of the width.
                if (!TextUtils.isEmpty(actionLink.actionValue) && TextUtils.isDigitsOnly(actionLink.actionValue)) {
                    weight = Integer.parseInt(actionLink.actionValue);
                }
                rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
            } else {
                rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Child links are loaded by this link's id with the same tablet and landscape flags,
            // and the cursor is closed only after every child view has been built.
            Cursor c = ActionLink.loadByParent(context, actionLink.linkId, tabletNotSlave, useLandscapeLayout);
            while (c.moveToNext()) {
                final ActionLink link = new ActionLink(c);
                final View tile = createLinkView(link);
                row.addView(tile);
            }
            c.close();
            row.setLayoutParams(rowParams);

        } else if (actionLink.actionType == ActionLink.ActionType.HTMLTILE) {

            WebView webview = new WebView(context);
            view = webview;
            // actionValue holds the HTML markup itself; the asset base URL makes relative
            // references resolve against the app's assets.
            webview.loadDataWithBaseURL("file:///android_asset/", actionLink.actionValue, "text/html", "utf-8", null);

        } else {

            // All remaining types become a leaf: a picture URL containing ".mp4" gives a video
            // view, and anything else gives an image tile.
            if (actionLink.pictureUrl.contains(".mp4")) {
                view = createVideoView(actionLink);
            } else {
                view = createTileView(actionLink);
            }


        }
        return view;
    }

    private View createVideoView(ActionLink actionLink) {
        AzimovVideoView videoView = new AzimovVideoView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(layoutParams);
        int rowMargin = getRowMargin();
        // Unlike tiles, videos get the row margin on all four sides; the params object is already
        // attached, so setting margins afterwards still takes effect.
        layoutParams.setMargins(rowMargin, rowMargin, rowMargin, rowMargin);
        videoView.setVideo(actionLink.pictureUrl);
        videoView.setContentDescription(actionLink.title);
        videoView.setOnClickListener((v) -> handleVideoClick(actionLink, v));

        return videoView;
    }

    private void handleBannerClick(ActionLink actionLink, View view) {
        sendActionAndOpen(view, actionLink);
    }


    /**
     * Download a PDF with a progress dialog and open it when done
     */
    protected void downloadPdf(final String path) {
        // The dialog overrides onSearchRequested to return false, so a search request is not
        // handled while it is showing.
        final ProgressDialog progressDialog = new ProgressDialog(activity) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        progressDialog.setTitle(R.string.downloading);
        // Not cancelable, so the dialog stays up until the fetch callback dismisses it in
        // dismissAndOpenPdf.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is published on FileCacher, and the progress callback reads it from there
        // rather than capturing the local.
        FileCacher.progressDialog = progressDialog;
        progressDialog.show();


        FileCacher.fetchPdf(context, path, false, null, (filePath, file, key, wasDownloaded) -> {
            onPdfDownloaded(progressDialog, filePath, file, key, wasDownloaded);
        }, (current, total) -> {
            ProgressDialog dialog = FileCacher.progressDialog;
            if (dialog != null) {
                // Progress as a percentage, for example current 512 and total 2048 give 100 * 512
                // / 2048 = 25.
                final int value = (int) (100 * current / total);
                dialog.setProgress(value);
            }
        });
    }

    /**
     * Open url or do an action based on row selection
     */
    protected void openLink(View view, ActionLink actionLink) {
        // YOUTUBE, WEBSITE, BANNER, HTML and PDF act only when actionValue is non-empty. With an
        // empty value none of the later branches match, so nothing opens, although
        // sendActionAndOpen has already reported the click.
        if ((actionLink.actionType == ActionLink.ActionType.YOUTUBE) && Util.isNotEmpty(actionLink.actionValue)) {
            EventObj.playVideo(activity, actionLink.actionValue);
        } else if (
                ((actionLink.actionType == ActionLink.ActionType.WEBSITE) || (actionLink.actionType == ActionLink.ActionType.BANNER))
                        && Util.isNotEmpty(actionLink.actionValue)) {
            openWebsite(actionLink.actionValue, actionLink.title);
        } else if ((actionLink.actionType == ActionLink.ActionType.HTML) && Util.isNotEmpty(actionLink.actionValue)) {
            openHtml(actionLink.actionValue);
        } else if ((actionLink.actionType == ActionLink.ActionType.PDF) && Util.isNotEmpty(actionLink.actionValue)) {
            downloadPdf(actionLink.actionValue);
        } else if (actionLink.actionType == ActionLink.ActionType.ABOUTUS) {
            openAbout();
        } else if (actionLink.actionType == ActionLink.ActionType.SUBGROUP) {

            // A subgroup opens the action links screen again, with this link's id as the parent
            // reference.
            Nav nav = new Nav("/action_links");
            nav.setParentRef(actionLink.linkId);
            ReplaceInfoUtil.openNav(nav);

        } else if (actionLink.actionType == ActionLink.ActionType.EMAIL) {
            // EMAIL passes actionValue even when empty; openEmail then opens the composer with
            // blank fields.
            openEmail(actionLink.actionValue);
        } else if (actionLink.actionType == ActionLink.ActionType.UAINBOX) {
            openRichPush();
        } else if (actionLink.actionType == ActionLink.ActionType.APP_PREFERENCES) {
            openSettings();
        } else if (actionLink.actionType == ActionLink.ActionType.RATE_THIS_APP) {
            About_Fragment.rateApp(activity);
        } else if (actionLink.actionType == ActionLink.ActionType.TELL_A_FRIEND) {
            About_Fragment.shareApp(activity);
        } else if (actionLink.actionType == ActionLink.ActionType.SEND_FEEDBACK) {
            About_Fragment.sendFeedback(activity);
        }

    }

    protected void openRichPush() {
        ReplaceInfoUtil.openNav(new Nav("/richpush"));
    }


    /**
     * Method to open webview intent
     */
    protected void openWebsite(String link, String title) {
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("/")) {
                // force scheme for relative connections
                link = context.getString(R.string.url_scheme) + "://" + link;
            }
            Util.OpenWebSite site = Util.OpenWebSite.forUrl(activity, link);
            site.withTitle(title);
            site.open();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Views without a child list are left untouched.
        final ViewGroup childList = view.findViewById(R.id.child_list);
        if (childList == null) {
            return;
        }
        final ViewGroup titleGroup = view.findViewById(R.id.title_group);
        final ImageView icon = view.findViewById(R.id.banner_icon);
        final View divider = view.findViewById(R.id.divider);

        final ImageView thumbnail = view.findViewById(R.id.thumbnail);
        final TextView title = view.findViewById(R.id.title);

        // Views are recycled, so every visibility, the padding, the badge and the old subscription
        // are reset before this row's branch sets its own state.
        childList.removeAllViews();
        childList.setVisibility(View.GONE);
        int rowMargin = getRowMargin();
        // Bottom padding only on the last cursor row, so the final tile row has space under it.
        childList.setPadding(0, 0, rowMargin, cursor.isLast() ? rowMargin : 0);

        titleGroup.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        final TextView badge = view.findViewById(R.id.badge);
        badge.setVisibility(View.GONE);
        Object previousUnread = view.getTag(R.id.badge);
        // CompositeDisposable.remove also disposes the subscription, so a badge update from the
        // view's previous row can no longer change this row.
        if (previousUnread instanceof Disposable) {
            disposables.remove((Disposable) previousUnread);
        }
        view.setTag(R.id.badge, null);

        // Build the link from the cursor row
        final ActionLink actionLink = new ActionLink(cursor);

        // Status stays NORMAL unless both the restriction and the effect are non-empty.
        Restrictions.EventRestrictionStatus status = Restrictions.EventRestrictionStatus.NORMAL;

        if (Util.isNotEmpty(actionLink.accessRestriction) && Util.isNotEmpty(actionLink.accessEffect)) {
            status = Restrictions.getInstance().getEventStatus(this.context, actionLink.accessRestriction, actionLink.accessEffect);
        }

        // Branch order matters: BANNER and ROW ignore the restriction status, HIDDEN is checked
        // only for other types, and all other rows fall through to the titled layout.
        if (actionLink.actionType == ActionLink.ActionType.BANNER) {

            Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.banner_icon);
            Drawable imageDrawable = builder.build();
            // The banner icon is shown only when the themed drawable resolves; otherwise the
            // banner keeps only its content description and click handler.
            if (imageDrawable != null) {
                icon.setImageDrawable(imageDrawable);
                icon.setVisibility(View.VISIBLE);
            }
            title.setVisibility(View.INVISIBLE);
            titleGroup.setVisibility(View.GONE);
            thumbnail.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);

            view.setContentDescription(actionLink.title);
            view.setOnClickListener(v -> handleBannerClick(actionLink, v));
        } else if (actionLink.actionType == ActionLink.ActionType.ROW) {

            // Style view as empty
            Reflect.setBackground(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);

            childList.setVisibility(View.VISIBLE);
            titleGroup.setVisibility(View.GONE);

            view.setContentDescription(actionLink.title);

            divider.setVisibility(View.GONE);
            childList.addView(createLinkView(actionLink));
            view.setOnClickListener(null);
        } else if (status == Restrictions.EventRestrictionStatus.HIDDEN) {
            titleGroup.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            view.setOnClickListener(null);
        } else {
            title.setText(actionLink.title);
            title.setVisibility(View.VISIBLE);

            if (!textOnly) {
                thumbnail.setVisibility(View.VISIBLE);

                // The picture column is read directly from the cursor. Four cases follow: "blank"
                // hides the thumbnail, a URL starting with http is loaded with the type icon as
                // placeholder, any other non-empty value is resolved as a drawable name with the
                // icon as fallback, and an empty value shows the icon.
                String url = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));

                Drawable icnDrawable = getIconDrawable(context, actionLink);

                if ("blank".equals(url)) {
                    thumbnail.setVisibility(View.GONE);
                } else if (Util.isNotEmpty(url)) {
                    if (url.startsWith("http")) {
                        ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.with(thumbnail, url);
                        populate.setPlaceholder(icnDrawable);
                        populate.execute();
                    } else {
                        Drawable overrideIcnDrawable = Reflect.getDrawable(context, url);
                        thumbnail.setImageDrawable(overrideIcnDrawable != null ? overrideIcnDrawable : icnDrawable);
                    }
                } else {
                    thumbnail.setImageDrawable(icnDrawable);
                }
            } else {
                thumbnail.setVisibility(View.GONE);
            }

            // The inbox badge is made visible straight away, then updated from a count fetched on
            // the io scheduler and observed on the main thread. A positive count shows the number
            // in the default locale; zero or an error hides the badge.
            if (actionLink.actionType == ActionLink.ActionType.UAINBOX) {
                TextView icn = view.findViewById(R.id.badge);
                icn.setVisibility(View.VISIBLE);

                Disposable unreadCount = Product.getInstance()
                        .getAppComponent(PushAppComponent.class)
                        .getInbox()
                        .getUnreadMessageCountUseCase()
                        .getUnreadMessageCount()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((count) -> {
                            if (count > 0) {
                                icn.setVisibility(View.VISIBLE);
                                icn.setText(String.format(Locale.getDefault(),"%d", count));
                            } else {
                                icn.setVisibility(View.GONE);
                            }
                        }, (throwable) -> {
                            icn.setVisibility(View.GONE);
                        });
                // The subscription is tracked both in disposables and in the view tag, which is
                // how the next bindView of this view finds it and removes it.
                disposables.add(unreadCount);
                view.setTag(R.id.badge, unreadCount);
            }
            // A DISABLED row stays visible but shows the restriction dialog instead of opening;
            // every other non-hidden status opens normally.
            if (status == Restrictions.EventRestrictionStatus.DISABLED) {
                view.setOnClickListener(v -> {
                    new AlertDialog.Builder(context)
                            .setTitle(SEMANTICS.getRestrictedTitle())
                            .setMessage(SEMANTICS.registrationRestrictionMessage())
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                });
            } else {
                view.setOnClickListener(v -> handleRowClick(actionLink, v));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so the root's own layout_ attributes in the XML are not
        // applied.
        return inflater.inflate(R.layout.action_link_row, null);
    }

    protected void openAbout() {
        ReplaceInfoUtil.openNav(new Nav("/about"));
    }

    // Helper to open the email app
    protected void openEmail(String json) {
        // Fields default to empty. getString throws on the first missing key, so fields read
        // before it keep their values and later ones stay empty. The composer opens even when the
        // JSON is empty or fails to parse.
        String email = "";
        String subject = "";
        String body = "";

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                email = object.getString("email");
                subject = object.getString("subject");
                body = object.getString("body");

            } catch (JSONException e) {
                Log.info("ActionLinksAdapter", "Unable to parse email json");
            }
        }


        Util.sendEmail(context, new String[]{email}, subject, body, null, null);
    }

    /**
     * Return the icon drawable to set for a given item
     */
    protected Drawable getIconDrawable(Context context, ActionLink actionLink) {
        // The title is lower-cased and tested in order, and the first match wins. A title such as
        // "About YouTube" gets the YouTube icon because that test comes before "about".
        String name = actionLink.title.toLowerCase();

        ActionLink.ActionType type = actionLink.actionType;
        int icnRef;
        if (name.contains("youtube") || (type == ActionLink.ActionType.YOUTUBE)) {
            icnRef = R.drawable.ic_youtube;
        } else if (name.contains("twitter") || name.contains("tweet")) {
            icnRef = R.drawable.ic_twitter;
        } else if (name.contains("about") || (type == ActionLink.ActionType.ABOUTUS)) {
            icnRef = R.drawable.ic_about;
        } else if (name.contains("facebook")) {
            icnRef = R.drawable.ic_facebook;
        } else if ((type == ActionLink.ActionType.EMAIL) || (type == ActionLink.ActionType.UAINBOX)) {
            icnRef = R.drawable.ic_email;
        } else if (type == ActionLink.ActionType.RSS) {
            icnRef = R.drawable.ic_rss;
        } else if (type == ActionLink.ActionType.AURASMA) {
            icnRef = R.drawable.ic_aurasma;
        } else if (name.matches("(l|L)inked.*(i|I)n.*")) {
            icnRef = R.drawable.ic_linkedin;
        } else if (name.matches("(?i).*Instagram.*")) {
            icnRef = R.drawable.ic_instagram;
        } else if (type == ActionLink.ActionType.APP_PREFERENCES) {
            icnRef = R.drawable.ic_settings;
        } else if (type == ActionLink.ActionType.RATE_THIS_APP) {
            icnRef = R.drawable.ic_rate;
        } else if (type == ActionLink.ActionType.TELL_A_FRIEND) {
            icnRef = R.drawable.ic_tell_a_friend;
        } else if (type == ActionLink.ActionType.SEND_FEEDBACK) {
            icnRef = R.drawable.ic_feedback;
        } else {
            // Any link matching none of the tests above gets the generic link icon.
            icnRef = R.drawable.ic_link;
        }

        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
        builder.setResource(icnRef);
        return builder.build();
    }

    // Open an HTML link
    protected void openHtml(String url) {
        // Unlike openWebsite, the URL is opened as given, with no title, no empty check and no
        // scheme rewrite.
        Util.OpenWebSite.forUrl(activity, url).open();
    }
}
