/*
 * An EditText that takes the custom font only when CONFIG.isEdittextUseCustomFont() is true and
 * the view is not in layout-editor preview; otherwise it keeps its default typeface.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.util.CustomFont;

public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyCustomFont(context);
    }

    public AzimovEditText(Context context) {
        super(context);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // Both conditions are checked once, at construction, so the config flag affects only
        // fields created after it is read.
        if (!isInEditMode() && CONFIG.isEdittextUseCustomFont()) {
            CustomFont customFont = CustomFont.getInstance(context);
            customFont.applyToView(this);
        }
    }
}
