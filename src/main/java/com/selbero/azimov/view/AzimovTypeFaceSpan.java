package com.selbero.azimov.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A custom {@link TypefaceSpan} that accepts and applies a custom typeface as an argument, rather
 * than performing a lookup based on the strings passed into the constructor.
 */
public class AzimovTypeFaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public AzimovTypeFaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
     }

    /**
     * A paint with no typeface is treated as style 0 (normal).
     */
    private static void applyTypeface(Paint paint, Typeface typeface) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the styles the old typeface had that the new one lacks. For example, old
        // BOLD_ITALIC (3) and new ITALIC (2) give 1, so only bold is faked.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the text to simulate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
