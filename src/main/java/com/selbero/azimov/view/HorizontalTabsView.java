package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.CustomFont;

import java.util.ArrayList;

/**
 * Row of tabs where the selected tab is marked by being disabled, which also stops it from being
 * tapped again. Each tab's tag carries the caller's position, and that is what the listener
 * receives.
 */
public class HorizontalTabsView extends LinearLayout {

    /** Context for generating views */
    private Context context;

    /** Tabs views held in this container */
    private final ArrayList<View> tabs = new ArrayList<>();

    /** Tab selection callback */
    private OnTabSelectedListener tabSelectedListener;

    /** Index of currently selected tab */
    private int selectedIndex = 0;

    /** Layout parameters shared between tabs */
    private LayoutParams tabLayoutParams;

    /** Tab click event listener */
    private OnClickListener tabClickListener;

    /**
     * A callback interface used to notify owners of this view about
     * tab selection.
     */
    public interface OnTabSelectedListener {

        /**
         * Called when user taps on a tab.
         *
         * @param tabView Tapped tab
         * @param tabPosition Tapped tab position
         */
        void onTabSelected(View tabView, int tabPosition);
    }

    /**
     * Constructor of the view
     *
     * @param context
     *        the activity context
     */
    public HorizontalTabsView(Context context) {
        super(context);

        // Initialize the instance
        init(context);
    }

    /**
     * Init the layout and prepare the menu system
     *
     * @param context
     *          the context to use
     */
    private void init(Context context) {
        // Set the context of the container
        this.context = context;

        // Create constant layout params
        createLayoutParams();

        // Create the tab click listener
        createClickListener();
    }

    /**
     * Create layout parameters used by tabs views.
     */
    private void createLayoutParams() {
        tabLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Weight 1 with wrap_content shares the leftover width equally. The same params instance
        // is set on every tab.
        tabLayoutParams.weight = 1;
    }

    /**
     * Create click event listener used by newly created tabs views.
     */
    private void createClickListener() {
        tabClickListener = view -> HorizontalTabsView.this.onTabClick(view);
    }

    /**
     * Handle tab tap event.
     *
     * @param view Tapped tab
     */
    private void onTabClick(View view) {
        // Disable view, enable others
        view.setEnabled(false);

        // Bold the current selected tab
        CustomFont.getInstance(view.getContext()).applyStyle((TextView) view, 1);
        // Every other tab is re-enabled with normal style (0), leaving the tapped tab as the only
        // selected one.
        for (View each : tabs) {
            if (!each.equals(view)) {
                each.setEnabled(true);
                // Normal font for the unselected tabs
                CustomFont.getInstance(view.getContext()).applyStyle((TextView) each, 0);
            }
        }

        // Callback
        if (tabSelectedListener != null) {
            // Select this filter
            tabSelectedListener.onTabSelected(view, (Integer) view.getTag());
        }
    }

    /**
     * Update the tabs style taking in consideration the currently selected index
     */
    private void updateTabStyles() {
        // The first disabled tab becomes the selection, and later disabled tabs are re-enabled, so
        // at most one stays selected. If none is disabled, selectedIndex keeps its previous value.
        final int tabsSize = tabs.size();
        boolean found = false;
        for (int i = 0; i < tabsSize; i++) {
            View tab = tabs.get(i);
            tab.setBackgroundResource(R.drawable.tab_background);

            if (!found && !(tab.isEnabled())) {
                selectedIndex = i;
                // Make it bold font
                CustomFont.getInstance(getContext()).applyStyle((TextView) tab, 1);

                // We found the currently tab
                found = true;
            } else {
                tab.setEnabled(true);
                // Normal font for the unselected tabs
                CustomFont.getInstance(getContext()).applyStyle((TextView) tab, 0);
            }
        }
    }

    /**
     * Add a new tab to the container and fix the layout.
     *
     * @param tabPosition tab position
     * @param tabTitle tab text
     * @param selected preselect this tab
     */
    public void addTab(int tabPosition, String tabTitle, boolean selected) {
        // Create tab view
        Button tab = (Button) LayoutInflater.from(context).inflate(R.layout.horizontal_tab, this, false);
        // The tag is the caller's position, not the child index, and is reported back to the
        // listener.
        tab.setTag(tabPosition);
        tab.setLayoutParams(tabLayoutParams);
        // setTextAppearance(int) requires API level 23.
        tab.setTextAppearance(R.style.TabTextAppearance);
        tab.setOnClickListener(tabClickListener);
        tab.setText(tabTitle);

        // Disable newly added tab to mark selected element
        tab.setEnabled(!selected);

        // Append tab
        tabs.add(tab);
        // If an earlier tab is already disabled, updateTabStyles keeps it and re-enables this one,
        // so the first preselected tab wins.
        addView(tab);

        // Restyle tabs
        updateTabStyles();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Clickability is pushed to every child, since the tabs handle the taps.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setClickable(clickable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // On disable, the index of the already disabled child is recorded before all are
            // disabled. On enable, every child except that index is enabled, so the selection
            // survives one disable and enable cycle.
            if (!enabled) {
                // Locate the activated element and store the index
                // to keep using it considering we are removing all the views
                if (!v.isEnabled()) {
                    selectedIndex = i;
                }
                v.setEnabled(false);
            } else {
                // Prevent to activate the selected element
                if (selectedIndex != i) {
                    v.setEnabled(true);
                }
            }
        }
    }

    /**
     * Set on tab selected callback.
     *
     * @param listener Tab selection listener
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }
}
