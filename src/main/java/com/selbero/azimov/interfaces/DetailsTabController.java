package com.selbero.azimov.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Spreads the sections of a details screen over its tabs and builds each tab's view.
 */
public interface DetailsTabController {

    /**
     * Load the tabs of the details type.
     */
    void loadTabs(String type);

    void setSections(List<DetailsSection> sections);

    int getTabCount();

    int getTabIndex(String tabId);

    String getTabTitle(int forIndex);

    View getTabView(int tabIndex);

    View createTabView(Context context, int tabIndex, int spacerHeight);

    void onTabVisible(int tabIndex);

    void clear();
}
