package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * Header view
 */
public class HeaderView extends LinearLayout {

    /** Root view */
	private View rootView;
	
	/** header text view */
	private TextView titleView;
	
	/** The divider */
	private View divider;
	
	/**
	 * Default constructor of the class
	 * 
	 * @param context
	 * 		the value of context
	 */
	public HeaderView(Context context) {
		super(context);
		
		initViews();
	}
	
    /**
     * Init the view
     */
    private void initViews() {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Set orientation
        setOrientation(VERTICAL);

        // Inflate the root view
        rootView = inflater.inflate(R.layout.header_view, this, true);

        // Get the title view
        titleView = rootView.findViewById(R.id.header_title);

        // Divider
        divider = rootView.findViewById(R.id.header_divider);

        // Make not clickable!
        rootView.setClickable(false);
        // inflate attaches to this view, so rootView is the HeaderView itself; these calls and
        // setSidePadding act on the whole header.
        rootView.setFocusable(false);
    }
	
    /**
     * Apply styling from theme
     * 
     * @param themePrefix
     *        prefix of the theme
     * @param themeSuffix
     *        suffix of the theme
     */
    public void applyStyle(String themePrefix, String themeSuffix) {

        // Null safe checks
        if (themePrefix == null) {
            // A null prefix or suffix becomes an empty string so the builders below always receive
            // non-null values.
            themePrefix = "";
        }
        if (themeSuffix == null) {
            themeSuffix = "";
        }

        // Get the context
        Context context = getContext();

        // Get the view
        View v = rootView;

        // Set the background
        Theme.DrawableBuilder background = Theme.DrawableBuilder.create(context);
        background.setPrefix(themePrefix);
        background.setResource(R.drawable.header_background);
        background.setSuffix(themeSuffix);
        Reflect.setBackground(v, background.build());
        
        // Get the divider color
        Theme.GetColor dividerColor = Theme.GetColor.create(context);
        dividerColor.setPrefix(themePrefix);
        dividerColor.setResource(R.color.header_divider_color);
        dividerColor.setSuffix(themeSuffix);
        Integer dividerColorValue = dividerColor.resolve();
        // Without a resolved color the divider keeps the color from the layout.
        if (dividerColorValue != null) {
        	divider.setBackgroundColor(dividerColorValue);
        } 
        
        // Get the divider height
        ViewGroup.LayoutParams dividerParams = divider.getLayoutParams();
        Theme.GetDimension dividerHeight = Theme.GetDimension.create(context);
        dividerHeight.setPrefix(themePrefix);
        dividerHeight.setResource(R.dimen.header_divider_height);
        dividerHeight.setSuffix(themeSuffix);
        // The float is truncated, not rounded: 1.7 becomes a 1 px divider.
        dividerParams.height = dividerHeight.resolveFloat().intValue();
        
        // All caps
        Theme.GetDimension allCaps = Theme.GetDimension.create(context);
        allCaps.setPrefix(themePrefix);
        allCaps.setResource(R.integer.header_all_caps);
        allCaps.setSuffix(themeSuffix);
        // Only the value 1 turns all caps on; any other value leaves the current setting
        // untouched.
        if (allCaps.resolveInteger() == 1) {
        	titleView.setAllCaps(true);
        }
        
        // Header typeface style
        Theme.GetDimension font = Theme.GetDimension.create(context);
        font.setPrefix(themePrefix);
        font.setResource(R.integer.header_text_style);
        font.setSuffix(themeSuffix);
        Integer fontValue = font.resolveInteger();
        // The integer is used as a Typeface style, such as Typeface.BOLD (1); a null typeface
        // keeps the default family.
        titleView.setTypeface(null, fontValue);
        
        // Text Color
        final Theme.GetColor headerColor = Theme.GetColor.create(context);
        headerColor.setPrefix(themePrefix);
        headerColor.setResource(R.color.header_text_color);
        headerColor.setSuffix(themeSuffix);
        Integer headerColorValue = headerColor.resolve();
        if (headerColorValue != null) {
        	titleView.setTextColor(headerColorValue);
        }
        
        // Text alignment
        Theme.GetDimension alignment = Theme.GetDimension.create(context);
        alignment.setPrefix(themePrefix);
        alignment.setResource(R.integer.header_gravity);
        alignment.setSuffix(themeSuffix);
        // The resolved integer is applied as Gravity flags.
        titleView.setGravity(alignment.resolveInteger());
        
        // Text size
        Theme.GetDimension textSize = Theme.GetDimension.create(context);
        textSize.setPrefix(themePrefix);
        textSize.setResource(R.dimen.header_text_size);
        textSize.setSuffix(themeSuffix);
        // setTextSize(float) interprets its argument in sp units.
        titleView.setTextSize(textSize.resolveDimensionPixels());
        
        // Resolve maximum lines
        Theme.GetDimension numerTitleLines = Theme.GetDimension.create(context);
        numerTitleLines.setPrefix(themePrefix);
        numerTitleLines.setResource(R.integer.header_max_lines);
        numerTitleLines.setSuffix(themeSuffix);
        int lineNumer = numerTitleLines.resolveInteger();
        // A negative value means no limit; for example, -1 becomes Integer.MAX_VALUE lines.
        lineNumer = (lineNumer < 0) ? Integer.MAX_VALUE : lineNumer;
        titleView.setMaxLines(lineNumer);
    }
    
    /**
     * Set the left/right padding of the view
     * 
     * @param padding
     *            the value of padding
     */
    public void setSidePadding(int padding) {
        // Set the padding according to the padding required
        rootView.setPadding(
        		padding, 
        		rootView.getPaddingTop(),
        		padding,
        		rootView.getPaddingBottom());
    }
	
	/**
	 * Set the title
	 * 
	 * @param title
	 *        the value of title
	 */
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * Set the top margin
	 * 
	 * @param margin
	 *        the value of margin
	 */
	public void setTopMargin(int margin){
		// The margin is only set when the title sits in LinearLayout params; otherwise the call
		// does nothing.
		if(titleView.getLayoutParams() instanceof LinearLayout.LayoutParams){
			((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = margin;
		}
	}
}
