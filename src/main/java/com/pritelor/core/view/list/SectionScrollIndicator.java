package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Provides customization the text that is displayed when fast-scrolling using a RecyclerView.
 *
 */
public class SectionScrollIndicator extends SectionTitleIndicator<String> {

    /**
     * Standard constructor.
     *
     * @param context
     * @param attrs
     */
    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see SectionTitleIndicator#setSection(Object)
     */
    @Override
    public void setSection(String section) {
        // Only the first character is shown. The section must be non-null and non-empty for
        // substring to succeed.
        setTitleText(section.substring(0, 1));
    }
}
