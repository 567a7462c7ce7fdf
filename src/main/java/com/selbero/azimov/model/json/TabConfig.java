package com.selbero.azimov.model.json;

import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tabs parsed from a JSON array, in array order. All index-based accessors use that
 * order.
 */
public class TabConfig {
    /**
     * Internal store for this tabs' info
     */
    protected List<FavTab> tabs;

    /**
     * Creates a tab config from a json array
     *
     * @param tabsJSON array containing the config
     */
    public TabConfig(JSONArray tabsJSON) {
        this.tabs = new ArrayList<FavTab>();

        // An entry that is not an object, or has no tab_name, is logged and skipped. Tab indexes
        // are therefore positions among parsed tabs, not raw array positions.
        for (int i = 0; i < tabsJSON.length(); i++) {
            final JSONObject tabJson;
            try {
                tabJson = tabsJSON.getJSONObject(i);

                final String tabName = tabJson.getString("tab_name");
                // Absent optional keys give "" for sql_table and style, 0 for max_degree and false
                // for force_login.
                final String sqlTable = tabJson.optString("sql_table");

                // Types are comma delimited, so flatten the spaces and split them to an array
                final String[] type = tabJson.has("type") ? tabJson.getString("type").replaceAll(" ", "").split(",") : new String[0];
                final String forcedStyle = tabJson.optString("style");
                final int maxDegree = tabJson.optInt("max_degree");
                final boolean forceLogin = tabJson.optBoolean("force_login");
                String title = null;
                // Unlike the optString fields, an absent empty-view title or subtitle stays null.
                try {
                    title = tabJson.getString("empty_view_title");
                } catch (JSONException turnToNull) {
                    // do nothing
                }
                String subtitle = null;
                try {
                    subtitle = tabJson.getString("empty_view_subtitle");
                } catch (JSONException turnToNull) {
                    // do nothing
                }

                this.tabs.add(new FavTab(type, sqlTable, tabName, forcedStyle, maxDegree, forceLogin, title, subtitle));
            } catch (JSONException jse) {
                Log.verboseWithThrowable("com.selbero.azimov.model.json.TabConfig", "TabConfig", jse);
            }
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * A null currentTypes means no restriction, and every tab is counted.
     */
    public int countTabs(String[] currentTypes) {
        if(currentTypes != null) { //separate tabs to be shown for different categories
            int count = 0;
            for(FavTab tab: tabs) {
                if (ArrayUtil.containsAll(currentTypes, tab.getTypes())) {
                    count++;
                }
            }
            return count;
        }
        return tabs.size();
    }

    public FavTab getTab(int index) {
        return tabs.get(index);
    }

    /**
     * The index counts only tabs that pass the ArrayUtil.containsAll check. With a null
     * currentTypes, or an index past the matching tabs, the raw list position is used. An index
     * past the list end throws IndexOutOfBoundsException.
     */
    public FavTab getFilteredTab(int index, String[] currentTypes){
        if(currentTypes != null){
            int i = 0;
            for(FavTab tab: tabs){
                if (ArrayUtil.containsAll(currentTypes, tab.getTypes())) {
                    if(i == index){
                        return tab;
                    }
                    ++i;
                }
            }
        }
        return tabs.get(index);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0..getTabCount()-1.
     */
    public String getTabName(int index) {return getTabNames()[index];}

    /**
     * When restrict is non-null, position must be below countTabs(restrict), or the final array
     * lookup throws.
     */
    public String getFilteredTabName(int position, String[] restrict) {
        if(restrict != null) {
            int i = 0;
            for(FavTab tab: tabs){
                if (ArrayUtil.containsAll(restrict, tab.getTypes())) {
                    if(i == position){
                        break;
                    }
                    ++i;
                }
            }
            return getFilteredTabNames(restrict)[i];
        } else {
            return getTabNames()[position];
        }
    }

    public String[] getTabNames() {
        String[] names = new String[tabs.size()];

        for(int i=0;i<tabs.size();i++) {
            names[i] = tabs.get(i).getTabName();
        }

        return names;
    }

    public String[] getFilteredTabNames(String[] restrict) {
        // Uses the same ArrayUtil.containsAll check as countTabs, so with a non-null restrict the
        // array is filled exactly.
        String[] names = new String[countTabs(restrict)];

        int i = 0;
        for(FavTab tab: tabs){
            if (ArrayUtil.containsAll(restrict, tab.getTypes())) {
                names[i] = tab.getTabName();
                ++i;
            }
        }
        return names;
    }

    /**
     * Returns the raw position of the first tab whose name matches ignoring case, or -1 when none
     * matches.
     */
    public int indexOfTab(String tabName){
        for (int i=0; i<tabs.size(); i++){
            if (tabs.get(i).getTabName().equalsIgnoreCase(tabName)){
                return i;
            }
        }
        return -1;
    }

    /**
     * One configured favorites tab. getTypes() returns the internal array itself, so changing it
     * changes this tab.
     */
    public static class FavTab {
        /**
         * The types in metatype for this tab.
         */
        private String[] types;


        /**
         * The name of the SQL table for this tab
         */
        private String sqlTable;


        /**
         * The name of this tab
         */
        private String tabName;

        /**
         * What style (matching fav list views, or time style view)
         */
        private final String style;

        /**
         * For MTCs, that care about the number of nested levels you want to go through to render the list
         */
        private final int maxDegree;

        /**
         * If the tab requires login
         */
        private final boolean forceLogin;

        /**
         * The title string to be shown when there are no favorites in this tab
         */
        private final String emptyViewTitle;

        /**
         * The subtitle string to be shown when there are no favorites in this tab
         */
        private final String emptyViewSubtitle;

        /**
         * Creates a new FavTab from the given params
         *
         * @param types    the metatype in this tab
         * @param sqlTable the SQL table name for this tab
         * @param tabName  the name of this tab
         * @param style
         * @param maxDegree
         * @param forceLogin
         * @param emptyViewTitle
         * @param emptyViewSubtitle
         */
        public FavTab(String[] types, String sqlTable, String tabName, String style, int maxDegree, final boolean forceLogin, final String emptyViewTitle, String emptyViewSubtitle) {
            this.types = types;
            this.sqlTable = sqlTable;
            this.tabName = tabName;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        /**
         * @return the subtitle string to be shown when there are no favorites in this tab
         */
        public String getEmptyViewSubtitle() {
            return emptyViewSubtitle;
        }

        /**
         * @return the title string to be shown when there are no favorites in this tab
         */
        public String getEmptyViewTitle() {
            return emptyViewTitle;
        }

        /**
         * @return Number of nested levels to be rendered
         */
        public int getMaxDegree() {
            return maxDegree;
        }

        /**
         * @return style
         */
        public String getStyle() {
            return style;
        }

        /**
         * @return tab name
         */
        public String getTabName() {
            return tabName;
        }

        /**
         * @return sql table
         */
        public String getSqlTable() {
            return sqlTable;
        }

        /**
         * @return matching metatype types
         */
        public String[] getTypes() {
            return types;
        }

        public boolean isForceLogin() {
            return forceLogin;
        }
    }
}
