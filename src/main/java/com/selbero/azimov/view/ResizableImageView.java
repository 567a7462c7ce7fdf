package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view as wide as it is allowed to be, whose height follows the image's aspect ratio.
 */
public class ResizableImageView extends AppCompatImageView {

    /**
     * Width to height ratio that the view measures with while above 0, whatever its drawable (set
     * while a placeholder shows); 0 goes back to the drawable's aspect ratio.
     */
    private float fixedRatio = 0f;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedRatio(float ratio) {
        fixedRatio = ratio;
        requestLayout();
    }

    /**
     * Set the fixed ratio from text: "16:9", "16/9" or "1.78" (width to height); empty or
     * unreadable text goes back to the drawable's aspect ratio.
     */
    public void setFixedRatioFromString(String ratio) {
        float value = 0f;
        if (ratio != null && !ratio.trim().isEmpty()) {
            try {
                String[] parts = ratio.trim().split("[:/]");
                if (parts.length == 2) {
                    float w = Float.parseFloat(parts[0].trim());
                    float h = Float.parseFloat(parts[1].trim());
                    value = h > 0f ? w / h : 0f;
                } else {
                    value = Float.parseFloat(parts[0].trim());
                }
            } catch (NumberFormatException e) {
                value = 0f;
            }
        }
        setFixedRatio(Math.max(0f, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (fixedRatio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) Math.ceil(width / fixedRatio));
        } else if (d != null && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
