/*
 * Static helpers that build, style and fill Android views: theme-driven tints and padding,
 * placeholder drawables chosen per content type, dividers, spacers, header layouts, collapsible
 * HTML text and icon rows. Most helpers inflate a layout, look up children by id, and set text,
 * color and visibility on them, reading sizes and colors through Theme and Util.
 * setupCollapsibleTextWithTracking waits for the first pre-draw pass, when line counts are known,
 * to decide whether a toggle is needed. setHtmlTextWithLinks replaces every link span with an
 * InAppBrowserURLSpan. The MakeRowItem and MakeSectionHeaderItem builders collect settings through
 * chained setters and apply them in build.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.detail.analytics.DescriptionExpandCollapseTrackEvent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.Theme.GetColor;
import com.selbero.azimov.model.Theme.GetDimension;
import com.selbero.azimov.util.ImageUtil.PopulateImageView;
import com.selbero.azimov.view.AzimovTagHandler;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HeaderView;

/**
 * View utilities.
 * <p/>
 */
public class ViewUtil {

    /**
     * Sets visibility only when the view exists, so callers can pass the result of a findViewById
     * for a child the layout may lack; i is a View constant such as View.GONE.
     */
    public static void setVisibilityIfNotNull(View v, int i) {
        if (null != v) {
            v.setVisibility(i);
        }
    }

    /**
     * Tints the drawable in place with the color; nothing for a null drawable.
     */
    public static void tintDrawable(Drawable d, @ColorInt int color) {
        if (d != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(d, color);
        }
    }

    /**
     * A color of 0 leaves the drawable untouched, so transparent black, whose int value is 0,
     * can't be applied here; otherwise MULTIPLY multiplies each pixel by c, so white areas take
     * the color and transparent areas stay transparent.
     */
    public static void applyColorFilter(Drawable d, int c) {
        if (0 != c) {
            d.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Add a text menu item to a {@link Menu} as an action view
     *
     * @param menu     - menu to add item to
     * @param text     - text of item
     * @param listener - listener to invoke on click
     */
    public static void addTextMenuItem(Menu menu, String text, View.OnClickListener listener) {
        // menu.add returns the item the custom view is attached to; an action view replaces the
        // item's default title rendering, which is why the text is also set on the view.
        MenuItem menuItem = menu.add(text);
        TextView view = new AzimovTextView(Controller.getAppContext(),
            Typeface.BOLD);
        int p = Util.dpToPx(6);
        view.setPadding(p, p, p, p);
        view.setTextSize(12);
        view.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.i));
        // Resource 0 removes any background, so the bold text draws directly over whatever lies
        // behind it.
        view.setBackgroundResource(0);
        view.setText(text);
        // A null listener leaves the text view without a click handler.
        if (null != listener) { view.setOnClickListener(listener); }
        menuItem.setActionView(view);
        // SHOW_AS_ACTION_ALWAYS keeps the item out of the overflow menu, where an action view
        // would not be shown.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Apply default styles to a list view
     *
     * @param activity activity
     * @param l        list view
     * @param shadows  if true, apply the themed list drawable
     */
    public static void styleListView(Activity activity, ListView l, boolean shadows) {
        // Only with shadows does the list get a themed drawable, built from color resource
        // R.color.w and handed to Reflect.setListViewDrawable.
        if (shadows) {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(activity);
            builder.setResource(R.color.w);
            Drawable d = builder.build();
            Reflect.setListViewDrawable(l, d);
        }
        // A cache color hint of 0 (transparent) makes the list draw its scrolling cache without a
        // solid color, so the background shows through while scrolling.
        l.setCacheColorHint(0);
        // The integer resource is passed as is, and setFadingEdgeLength reads it as pixels.
        l.setFadingEdgeLength(activity.getResources().getInteger(R.integer.x));
        l.setFastScrollEnabled(true);
        // Divider height is in pixels, so this is one pixel on every density.
        l.setDividerHeight(1);
    }

    /**
     * Content kinds that getPlaceholderDrawableWithText maps to placeholder images; DETAILS_EVENT
     * has no case of its own there and falls through to the GENERIC branch.
     */
    public enum PLACEHOLDER_TYPE {
        GENERIC,
        EVENT,
        INDEX,
        VENUE,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        DETAILS_EVENT
    }

    /**
     * Walks up from v through its ancestors and returns the first view, v itself included, that is
     * a RelativeLayout tagged with the string bottom_alert_holder; returns null when v is null or
     * no view matches.
     */
    public static RelativeLayout findBottomAlertHolder(View v) {
        if (null == v) { return null; }
        View cursor = v;
        do {
            if ("bottom_alert_holder".equals(cursor.getTag()) && cursor instanceof RelativeLayout) {
                return (RelativeLayout) cursor;
            }
            // The climb stops when a parent is not a View, as with the ViewRootImpl at the top of
            // an attached hierarchy, or is null, as with a detached view.
            cursor = cursor.getParent() instanceof View ? (View) cursor.getParent() : null;
        } while (null != cursor);
        return null;
    }

    /**
     * hiddenPrefix and hiddenSuffix go into every GetColor lookup, together with primaryRes for
     * the title and secondaryRes for the subtitle; children missing from the header layout are
     * skipped.
     */
    public static void styleSectionView(Activity activity, View headerView, String hiddenPrefix,
                                        String hiddenSuffix, int primaryRes, int secondaryRes) {
        // Padding changes only when Util.isSlotShown is true; the first dimension resolved sets
        // left and right padding, and the second sets top and bottom.
        if (Util.isSlotShown(activity)) {
            GetDimension d = GetDimension.create(activity.getApplicationContext());
            d.setResource(R.dimen.d);
			int pd = d.resolveInt();
			d = GetDimension.create(activity.getApplicationContext());
			d.setResource(R.dimen.e);
			int pdHold = d.resolveInt();
			headerView.setPadding(pd, pdHold, pd, pdHold);
        }
        TextView headerIconHolder = headerView.findViewById(R.id.y0);
        if (null != headerIconHolder) {
            ViewGroup.LayoutParams p = headerIconHolder.getLayoutParams();
            // A single margin, read from an integer resource in dp and converted to pixels, is
            // used on all four sides.
            int margin = Util.dpToPx(Theme.getIntResource(R.integer.p));
            // Only LinearLayout and RelativeLayout parameters get margins; any other parent type
            // leaves the icon holder as laid out.
            if (p instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) p).setMargins(margin, margin, margin,
                    margin);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).setMargins(margin, margin, margin, margin);
            }
        }
        TextView titleView = headerView.findViewById(R.id.A2);
        if (null != titleView) {
            GetColor gc = GetColor.create(Controller.getAppContext());
            gc.setPrefix(hiddenPrefix);
            gc.setSuffix(hiddenSuffix);
            gc.setResource(primaryRes);
            // resolve can return null, and then the title keeps its color from the layout.
            Integer c = gc.resolve();
            if (null != c) { titleView.setTextColor(c); }
            int s = Theme.getIntResource(R.integer.r);
            // On tablet layouts the title is 6sp larger, e.g. 14 becomes 20.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.isTabletLayout() ? s + 6 : s);
        }
        TextView subTitleView = headerView.findViewById(R.id.i6);
        if (null != subTitleView) {
            // CONFIG decides whether subtitles appear at all; when it is off, the subtitle is
            // hidden and its color and size are not touched.
            if (CONFIG.isShowDetailsHeaderSubtitle()) {
                GetColor gc = GetColor.create(Controller.getAppContext());
                gc.setPrefix(hiddenPrefix);
                gc.setSuffix(hiddenSuffix);
                gc.setResource(secondaryRes);
                Integer c = gc.resolve();
                if (null != c) { subTitleView.setTextColor(c); }
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Theme.getIntResource(R.integer.q));
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates with an empty string as the builder prefix.
     */
    public static Drawable getPlaceholderDrawable(Context cx, PLACEHOLDER_TYPE placeholderType) {
        return getPlaceholderDrawableWithText(cx, placeholderType, "");
    }

    /**
     * Every branch creates a fresh DrawableBuilder with text as prefix and a type-specific
     * drawable resource. SPEAKER, EXHIBITOR and VENUE also add a string key before setting the
     * resource. SPEAKER and EXHIBITOR share INDEX's resource R.drawable.i1 and differ from it only
     * by their keys.
     */
    public static Drawable getPlaceholderDrawableWithText(
        Context cx,
        PLACEHOLDER_TYPE placeholderType,
        String text) {
        DrawableBuilder db;
        Drawable d;
        switch (placeholderType) {
            case EVENT:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.setResource(R.drawable.h1);
                d = db.build();
                break;
            case INDEX:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.setResource(R.drawable.i1);
                d = db.build();
                break;
            case ATTENDEE:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.setResource(R.drawable.g1);
                d = db.build();
                break;
            case SPEAKER:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.addKey("placeholder_generic_speaker");
                db.setResource(R.drawable.i1);
                d = db.build();
                break;
            case EXHIBITOR:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.addKey("placeholder_generic_exhibitor");
                db.setResource(R.drawable.i1);
                d = db.build();
                break;
            case VENUE:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.addKey("venue_placeholder_image");
                db.setResource(R.drawable.j1);
                d = db.build();
                break;
            case GENERIC:
            default:
                db = DrawableBuilder.create(cx);
                db.setPrefix(text);
                db.setResource(R.drawable.f1);
                d = db.build();
                break;
        }
        return d;
    }

    /**
     * Inflates without a parent, so the caller must add the view to a container; body becomes
     * collapsible HTML limited to numLinesBeforeEllipsize lines, with no analytics tracking.
     */
    public static View createTitledView(Context cx, String body, int numLinesBeforeEllipsize) {
        View layout = LayoutInflater.from(cx).inflate(R.layout.y, null, false);
        setupCollapsibleText(layout, body, numLinesBeforeEllipsize);
        return layout;
    }

    /**
     * The height in dp is converted to pixels; AbsListView.LayoutParams suit a view placed in a
     * ListView, for example as a header or footer.
     */
    public static View createSpacerView(Context cx, int paddingDP) {
        View v = new View(cx);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams
            .MATCH_PARENT,
            Util.dpToPx(paddingDP));
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * WIDE and WIDE_XL share one layout, CENTERED has its own, and every other type gets the
     * default layout. The header is then styled with empty prefix and suffix, using the same color
     * resource for both title and subtitle.
     */
    public static View inflateHeaderView(Activity activity, HeaderType headerType) {
        View header;
        switch (headerType) {
            case WIDE:
            case WIDE_XL:
                header = View.inflate(activity, R.layout.E, null);
                break;
            case CENTERED:
                header = View.inflate(activity, R.layout.C, null);
                break;
            default:
                header = View.inflate(activity, R.layout.B, null);
                break;
        }
        ViewUtil.styleSectionView(activity, header, "", "", R.color.e1, R.color
            .e1);
        return header;
    }

    /**
     * Both texts get the same color. Only a null secondaryText hides the second line; an empty one
     * leaves it visible but blank.
     */
    @Deprecated
    public static View createTitleSubtitleView(Context cx, String title, String secondaryText) {
        View layout = View.inflate(cx, R.layout.l1, null);
        TextView primaryText = layout.findViewById(R.id.N6);
        int c = Theme.getColor(cx, R.color.Z0);
        primaryText.setTextColor(c);
        primaryText.setText(title);
        TextView secondaryTextView = layout.findViewById(R.id.i6);
        if (null != secondaryText) {
            secondaryTextView.setTextColor(c);
            secondaryTextView.setText(secondaryText);
            secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            secondaryTextView.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * The default divider always has its vertical margins.
     */
    public static View createDividerView(Context cx) {
        return createDefaultDivider(cx, true);
    }

    /**
     * The color goes on the inner divider child, while the returned view is the inflated container
     * around it.
     */
    public static View createColoredDivider(Context cx, @ColorInt int color, boolean setMargin) {
        View viewContainer = LayoutInflater.from(cx).inflate(R.layout.m1, null, false);
        View divider = viewContainer.findViewById(R.id.Q5);
        divider.setBackgroundColor(color);
        if (setMargin) {
            // The divider's layout params are cast to LinearLayout.LayoutParams, so its parent in
            // that layout must be a LinearLayout; the 4dp margin is set above and below only.
            int margin = Util.dpToPx(4);
            ((LinearLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, margin, 0, margin);
        }
        return viewContainer;
    }

    public static View createDefaultDivider(Context cx, boolean setMargin) {
        // ContextCompat resolves the color resource against the context's theme; the result is
        // passed on as a plain color int.
        @ColorInt int color = ContextCompat.getColor(cx, com.selbero.azimov.R.color.K);
        return createColoredDivider(cx, color, setMargin);
    }

    /**
     * Used by MakeRowItem.build for rows without a subtitle. The int tag is boxed and stored as
     * the row's view tag, so a shared listener can read it back from the clicked view.
     */
    private static View createSimpleRow(Context cx, String iconUrl,
                                        Drawable placeHolder, String primaryText,
                                        int tag, View.OnClickListener listener,
                                        int layoutRes, boolean showDivider) {
        View rowView = View.inflate(cx, layoutRes, null);
        rowView.setTag(Integer.valueOf(tag));
        if (null != listener) {
            rowView.setOnClickListener(listener);
        }
        TextView primaryTextView = rowView.findViewById(R.id.N6);
        primaryTextView.setText(primaryText);
        ImageView previewView = rowView.findViewById(R.id.B6);
        // With neither a URL nor a placeholder, the image is hidden and the title's left padding
        // becomes the image view's left padding plus Util.dpToPixels(5).
        if (null == iconUrl && null == placeHolder) {
            previewView.setVisibility(View.GONE);
            primaryTextView.setPadding(previewView.getPaddingLeft() +
                    Util.dpToPixels(5), primaryTextView.getPaddingTop(),
                primaryTextView.getPaddingRight(),
                primaryTextView.getPaddingBottom());
        } else {
            previewView.setVisibility(View.VISIBLE);
            // Otherwise PopulateImageView is started with iconUrl and the placeholder; iconUrl may
            // be null here when only a placeholder was given.
            PopulateImageView piv = PopulateImageView.ofUrl(previewView, iconUrl);
            piv.setPlaceholder(placeHolder);
            piv.start();
        }
        // Every row looks up this divider child by id, so each layout passed in must contain it.
        rowView.findViewById(R.id.F0).setVisibility(showDivider ? View
            .VISIBLE : View.GONE);
        return rowView;
    }

    /**
     * Subtitle variant of createSimpleRow. When there is no image, it pads the whole row, 10dp
     * left and right and 5dp top and bottom, instead of indenting the title.
     */
    private static View createSubtitleRow(Context cx, String iconUrl,
                                          Drawable placeHolder, String primaryText,
                                          String secondaryText, int tag,
                                          View.OnClickListener listener, int layoutRes,
                                          boolean showDivider) {
        View rowView = View.inflate(cx, layoutRes, null);
        rowView.setTag(Integer.valueOf(tag));
        TextView primaryTextView = rowView.findViewById(R.id.N6);
        primaryTextView.setText(primaryText);
        TextView secondaryTextView = rowView.findViewById(R.id.i6);
        secondaryTextView.setText(secondaryText);
        ImageView previewView = rowView.findViewById(R.id.B6);
        if (null == iconUrl && null == placeHolder) {
            int p = Util.dpToPx(10);
            int yp = Util.dpToPx(5);
            rowView.setPadding(p, yp, p, yp);
            previewView.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.VISIBLE);
            PopulateImageView piv = PopulateImageView.ofUrl(previewView, iconUrl);
            piv.setPlaceholder(placeHolder);
            piv.start();
        }
        if (null != listener) {
            rowView.setOnClickListener(listener);
        }
        rowView.findViewById(R.id.F0).setVisibility(showDivider ? View
            .VISIBLE : View.GONE);
        return rowView;
    }

    /**
     * Parse a hex color in ARGB format into a integer color (minimum 6 characters required).
     *
     * @param hex - color
     * @return integer color representation
     */
    public static Integer parseHexColor(String hex) {
        // Null or shorter than six characters returns null without parsing. For example, "FF0000"
        // gains a leading # and parses to opaque red, 0xFFFF0000, while "#FFF" is rejected as too
        // short.
        if (!TextUtils.isEmpty(hex) && hex.length() > 5) {
            String color = hex.startsWith("#") ? hex : "#" + hex;
            // Color.parseColor throws for malformed input, such as "#12345", which passes the
            // length check; the error is logged with the attempted string and the method returns
            // null, so callers must handle null.
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                com.selbero.azimov.util.Log.errorWithThrowable("ViewUtil",
                    "parseHexColor: " + color, e);
            }
        }
        return null;
    }

    /**
     * Passes no DataObject, so toggling sends no analytics.
     */
    public static void setupCollapsibleText(View v, String htmlText, final int maxLines) {
        setupCollapsibleTextWithTracking(v, htmlText, maxLines, null);
    }

    /**
     * v must contain the text view, the toggle view and, inside the toggle, the arrow and label.
     * The expanded or collapsed state lives only as a Boolean in the text view's tag. The text
     * starts clipped at maxLines, and the toggle becomes visible only if the first pre-draw pass
     * finds more lines than that.
     */
    public static void setupCollapsibleTextWithTracking(View v, String htmlText, final int maxLines, final DataObject dataObject) {
        TextView detailsTv = v.findViewById(R.id.j3);
        // The label starts with the same string that the collapse branch restores.
        detailsTv.setText(R.string.W9);

        final View toggleView = v.findViewById(R.id.f1);

        final TextView textView = v.findViewById(R.id.l0);
        textView.setVisibility(View.VISIBLE);
        textView.setMaxLines(maxLines);
        textView.setTag(true); // text is collapsed initially
        textView.setBackgroundResource(R.color.O1);
        GetDimension dim = GetDimension.create(textView.getContext());
        dim.setResource(R.dimen.o);
        // Extra line spacing comes from a dimension resource; the multiplier of 1 leaves normal
        // spacing otherwise unchanged.
        textView.setLineSpacing(dim.resolveFloat(), 1);
        ViewUtil.setHtmlText(htmlText, textView);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView arrow = toggleView.findViewById(R.id.J2);
                TextView descText = toggleView.findViewById(R.id.j3);
                // The tag is read and unboxed on every click, so nothing else may replace the text
                // view's tag while this listener is installed.
                Boolean isTextCollapsed = (Boolean) textView.getTag();
                if (isTextCollapsed) { // expand
                    // Integer.MAX_VALUE removes the line limit so the full text shows.
                    textView.setMaxLines(Integer.MAX_VALUE);
                    arrow.setImageResource(R.drawable.x1);
                    descText.setText(R.string.V9);
                } else { // collapse
                    textView.setMaxLines(maxLines);
                    arrow.setImageResource(R.drawable.w1);
                    descText.setText(R.string.W9);
                }
                // The tag flips after the views are updated; isTextCollapsed still holds the state
                // before the click, true when this click expanded the text, and that value goes to
                // the tracking event.
                textView.setTag(!isTextCollapsed);

                // we should use this view to send analytics too since it is only visible if content is longer than maxLines
                if (dataObject != null) {
                    Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().trackEvent(
                        new DescriptionExpandCollapseTrackEvent(isTextCollapsed, dataObject),
                        trackEvent -> trackEvent
                    );
                }
            }
        };

        // Line counts exist only after layout, so the decision waits for the first pre-draw
        // callback; if the observer is null, no toggle is set up and the toggle keeps the
        // visibility from its layout.
        ViewTreeObserver vto = textView.getViewTreeObserver();
        if (null != vto) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // For example, with maxLines 3, text that lays out in 5 lines shows the
                    // toggle, while text of exactly 3 lines hides it.
                    if (textView.getLineCount() > maxLines) {
                        toggleView.setVisibility(View.VISIBLE);
                        ImageView arrow = toggleView.findViewById(R.id.J2);
                        TextView descText = toggleView.findViewById(R.id.j3);

                        arrow.setImageResource(R.drawable.w1);
                        descText.setText(R.string.W9);

                        toggleView.setOnClickListener(clickListener);
                    } else {
                        toggleView.setVisibility(View.GONE);
                    }

                    // The listener removes itself after one pass, so later changes to the text do
                    // not re-evaluate the toggle; returning true lets the current frame draw.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    public static void setHtmlText(String htmlText, TextView textView) {
        setHtmlTextWithLinks(htmlText, textView, false);
    }

    public static void setHtmlTextWithLinks(String htmlText, TextView textView,
                                            boolean openWithInAppBrowser) {
        // Text is parsed as HTML only if it contains <html>, a closing </p> or a closing </a>.
        // Anything else, including null or empty, is set verbatim, so a string with only <b> tags
        // shows them literally.
        boolean unstyledText = TextUtils.isEmpty(htmlText) ||
            (!htmlText.contains("<html>") &&
                !htmlText.contains("</p>") &&
                !htmlText.contains("</a>"));
        if (unstyledText) {
            textView.setText(htmlText);
        } else {
            // Tabs become spaces and right curly double quotes become straight ones before
            // parsing, so an attribute such as href="x” ends with a normal quote.
            String fixedHtmlText = htmlText.replaceAll("\t", " ").replaceAll("”","\"");
            // Legacy mode is used with no image getter, and AzimovTagHandler receives the tags
            // that Html does not handle itself.
            final Spanned s = Html
                .fromHtml(fixedHtmlText, Html.FROM_HTML_MODE_LEGACY, null, new AzimovTagHandler());
            textView.setText(s);
            // Setting LinkMovementMethod makes the TextView hold Spannable text, which is cast to
            // SpannableString and edited in place by the loop below.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString text = (SpannableString) textView.getText();
            int length = text.length();
            URLSpan[] spans = text.getSpans(0, length, URLSpan.class);
            // replace plain URL spans so links open according to openWithInAppBrowser
            for (URLSpan url : spans) {
                int start = text.getSpanStart(url);
                int end = text.getSpanEnd(url);
                text.removeSpan(url);
                // Each replacement keeps the original URL and exactly the same start and end, so
                // the clickable range is unchanged.
                text.setSpan(
                    new InAppBrowserURLSpan(
                        url.getURL(),
                        openWithInAppBrowser,
                        textView.getContext()),
                    start,
                    end,
                    0);
            }
        }
    }

    public static void generateId(View v) {
        // View.generateViewId returns ids that do not collide with resource-generated ids.
        v.setId(View.generateViewId());
    }

    public static void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view; otherwise visibility is reset to VISIBLE, so a view
        // hidden earlier reappears once text arrives.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void setTextResOrHide(TextView textView, int textRes, Context cx) {
        // A null context returns without touching the view, which keeps its current visibility; a
        // string resource that resolves to empty hides the view.
        if (null == cx) { return; }
        String text = cx.getString(textRes);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static int visibleOrGone(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Builder for list rows: create takes the title, the setters chain, and build chooses a simple
     * row or a subtitle row depending on whether a subtitle is set. A value of 0 for layoutRes,
     * titleColor or subtitleColor means unset.
     */
    public static class MakeRowItem {
        private Context context;
        private String primaryText;
        private int tag;
        /**
         * No setter changes this field or tag, so every built row shows its divider and carries
         * tag 0.
         */
        private boolean showDivider = true;
        private String iconUrl, subtitle;
        private int layoutRes, subtitleColor, titleColor;
        private Drawable icon;
        private OnClickListener clickListener;

        private MakeRowItem(Context context, String primaryText) {
            this.context = context;
            this.primaryText = primaryText;
        }

        public static MakeRowItem create(Context context, String primaryText) {
            return new MakeRowItem(context, primaryText);
        }

        public View build() {
            View v;
            // A null or empty subtitle chooses the simple row. The default layout is written back
            // into layoutRes, so a later build on the same builder reuses that layout even after a
            // subtitle is added.
            if (TextUtils.isEmpty(subtitle)) {
                if (0 == layoutRes) { layoutRes = com.selbero.azimov.R.layout.C1; }
                v = ViewUtil.createSimpleRow(context, iconUrl, icon, primaryText, tag,
                    clickListener, layoutRes,
                    showDivider);
                // A title color of 0 keeps the layout's own color, so transparent black cannot be
                // requested.
                if (0 != titleColor) {
                    ((TextView) v.findViewById(com.selbero.azimov.R.id.N6)).setTextColor
                        (titleColor);
                }
            } else {
                if (0 == layoutRes) { layoutRes = com.selbero.azimov.R.layout.F1; }
                v = ViewUtil.createSubtitleRow(context, iconUrl, icon, primaryText,
                    subtitle, tag, clickListener,
                    layoutRes, showDivider);
                if (0 != titleColor) {
                    ((TextView) v.findViewById(com.selbero.azimov.R.id.N6)).setTextColor
                        (titleColor);
                }
                if (0 != subtitleColor) {
                    ((TextView) v.findViewById(com.selbero.azimov.R.id.i6)).setTextColor
                        (subtitleColor);
                }
            }
            return v;
        }

        public MakeRowItem setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public MakeRowItem setOnClickListener(
            OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public MakeRowItem setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public MakeRowItem setSubtitleColor(int subtitleColor) {
            this.subtitleColor = subtitleColor;
            return this;
        }

        public MakeRowItem setIconRes(int iconRes) {
            // The drawable is resolved immediately; with a null context the call is ignored and
            // any earlier icon stays. setIcon and setIconRes overwrite each other.
            if (null != context) { icon = ContextCompat.getDrawable(context, iconRes); }
            return this;
        }

        public MakeRowItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public MakeRowItem setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public MakeRowItem setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }
    }

    /**
     * Builder for a HeaderView. The view is created and titled in the constructor, and padding,
     * margin and test id are applied to it as soon as their setters run. Subtitle and title are
     * held and handed to applyStyle only in build.
     */
    public static class MakeSectionHeaderItem {

        private final HeaderView header;
        /**
         * Both are passed to applyStyle with subtitle first, then title.
         */
        private String subtitle = "", title = "";

        private final String primaryText;

        private MakeSectionHeaderItem(Context context, String primaryText) {
            this.primaryText = primaryText;
            header = new HeaderView(context);
            header.setTitle(primaryText);
        }

        public static MakeSectionHeaderItem fromResource(Context context, int primaryTextRes) {
            // The string resource is resolved with the given context before the header is built.
            return new MakeSectionHeaderItem(context, context.getString(primaryTextRes));
        }

        public static MakeSectionHeaderItem fromText(Context context, String text) {
            return new MakeSectionHeaderItem(context, text);
        }

        /**
         * Returns the same HeaderView on every call; applyStyle runs again each time with the
         * current subtitle and title.
         */
        public HeaderView build() {
            header.applyStyle(subtitle, title);
            return header;
        }

        public MakeSectionHeaderItem setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public MakeSectionHeaderItem setSidePadding(int padding) {
            header.setSidePadding(padding);
            return this;
        }

        public MakeSectionHeaderItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public MakeSectionHeaderItem setTopMargin(int topMargin) {
            header.setTopMargin(topMargin);
            return this;
        }

        /**
         * Gives the header the test id of the prefix followed by its primary text.
         */
        public MakeSectionHeaderItem setIdPrefix(String idPrefix) {
            // For example, the prefix "header_" and primary text "Speakers" give the test id
            // "header_Speakers".
            Reflect.setTestId(header, idPrefix + primaryText);
            return this;
        }
    }
}
