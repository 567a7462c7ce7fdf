package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTypeFaceSpan;

import java.io.File;

/**
 * Utility class for managing custom fonts from the `assets/fonts` folder.
 * <p>
 * On startup load the 4 different types of custom font.
 * This is then used to override the default for given TextView instances
 */
public class CustomFont {

    /**
     * Singleton instance of custom font
     */
    private static CustomFont instance;

    /**
     * Each face stays null when its file is missing from assets/fonts or loading failed.
     */
    public Typeface normalTypeface;
    public Typeface boldTypeface;
    public Typeface italicTypeface;
    public Typeface boldItalicTypeface;

    /**
     * Line spacing applied to text views
     */
    private final float lineSpacing;


    /**
     * Get the global instance of custom font
     *
     * @param context the context to use
     * @return the instance
     */
    public synchronized static CustomFont getInstance(final Context context) {
        // Fonts load once per process; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new CustomFont(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Get a styled spannable string builder
     *
     * @param text  the text to style
     * @param style the style to apply
     * @return the styled text
     */
    public SpannableStringBuilder createStyledText(CharSequence text, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Typeface typeface = getTypefaceForStyle(style);
        if (typeface != null) {
            // The span covers the whole text and is inclusive at both ends, so text inserted at
            // either edge takes the same face. With no face for the style, the result is an
            // unstyled copy.
            builder.setSpan(new AzimovTypeFaceSpan("", typeface),
                    0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Construct the custom font for a given context, this will attempt
     * to load the normal, bold, italic and bold italic fonts from the assets fonts folder
     * <p>
     * If not present then no custom fonts will be loaded
     *
     * @param context the context to use
     */
    private CustomFont(final Context context) {
        // get the line spacing
        Theme.GetDimension lineSpaceTheme = Theme.GetDimension.create(context);
        lineSpaceTheme.setResource(R.dimen.n);
        // Line spacing is resolved once here and reused for every view.
        lineSpacing = lineSpaceTheme.resolveFloat();

        try {
            AssetManager am = context.getAssets();
            if (am != null) {
                // Only the four exact lower-case file names below are used; other files are
                // ignored.
                String ls[] = am.list("fonts");
                if (ls != null) {
                    for (String name : ls) {
                        switch (name) {
                            case "normal.ttf":
                                normalTypeface =
                                        Typeface.createFromAsset(am, "fonts" + File.separator + name);
                                break;
                            case "bold.ttf":
                                boldTypeface =
                                        Typeface.createFromAsset(am, "fonts" + File.separator + name);
                                break;
                            case "italic.ttf":
                                italicTypeface =
                                        Typeface.createFromAsset(am, "fonts" + File.separator + name);
                                break;
                            case "bolditalic.ttf":
                                boldItalicTypeface =
                                        Typeface.createFromAsset(am, "fonts" + File.separator + name);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the faces already loaded and leaves the rest null;
            // the instance is still created.
            Log.errorWithThrowable("CustomFont", "CustomFont", e);
        }
    }

    /**
     * Apply the default override to the text view
     * if a custom font has not yet been applied to it
     *
     * @param view the text view to use
     */
    public void applyToView(TextView view) {
        // The tag is compared by identity with the marker constant. Views shown in the layout
        // editor are skipped.
        if (view != null && !view.isInEditMode() &&
                view.getTag(R.id.t6) != CUSTOM_FONT_APPLIED) {
            Typeface typeface = view.getTypeface();
            // The view's current style picks the matching custom face, so bold text stays bold.
            applyTypefaceStyle(view, typeface != null ? typeface.getStyle() : Typeface.NORMAL, false);
            // apply based on static dim
            view.setLineSpacing(lineSpacing, 1.0f);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Apply a given style to the view
     *
     * @param view  the view to update
     * @param style the style to apply
     * @return true if the style was applied
     */
    public boolean applyStyle(TextView view, int style) {
        return applyTypefaceStyle(view, style, false);
    }

    /**
     * Marker for fonts having been updated
     */
    private static final String CUSTOM_FONT_APPLIED = "CUSTOM_FONT_APPLIED";

    /**
     * Apply a given typeface style to the view
     *
     * @param view         the view to update
     * @param style        the style to apply
     * @param isUserChosen true to apply even if a custom font was already applied
     * @return false if no typeface exists for the style, otherwise true
     */
    public boolean applyTypefaceStyle(TextView view, int style,
                                      boolean isUserChosen) {
        // Returns true without changing anything when the view is null, or when it is already
        // marked and isUserChosen is false.
        boolean applied = true;
        // isUserChosen bypasses the marker so an explicit choice can replace an earlier face.
        if (view != null && (isUserChosen || view.getTag(R.id.t6) != CUSTOM_FONT_APPLIED)) {
            switch (style) {
                case Typeface.BOLD:
                    if (boldTypeface != null) {
                        view.setTypeface(boldTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                case Typeface.ITALIC:
                    if (italicTypeface != null) {
                        view.setTypeface(italicTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                case Typeface.BOLD_ITALIC:
                    if (boldItalicTypeface != null) {
                        view.setTypeface(boldItalicTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                // Any style other than bold, italic or bold italic uses the normal face.
                default:
                    if (normalTypeface != null) {
                        view.setTypeface(normalTypeface);
                    } else {
                        applied = false;
                    }
                    break;
            }
            if (applied) {
                // The marker is set only when a face was actually set, so a later call can still
                // try.
                view.setTag(R.id.t6, CUSTOM_FONT_APPLIED);
                view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
        return applied;
    }

    /**
     * Get the typeface for a given style index
     *
     * @param style the style to resolve
     * @return the typeface
     */
    public Typeface getTypefaceForStyle(int style) {
        // May return null when that face was not loaded.
        switch (style) {
            case Typeface.BOLD:
                return boldTypeface;
            case Typeface.ITALIC:
                return italicTypeface;
            case Typeface.BOLD_ITALIC:
                return boldItalicTypeface;
            default:
                return normalTypeface;
        }
    }
}
