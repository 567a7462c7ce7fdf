package com.selbero.azimov.model.json;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to the JSON block for favorites
 */
public class FavConfig extends TabConfig {
    private static final String LOG_TAG = "com.selbero.azimov.model.json.FavConfig";
    private static FavConfig instance = null;
    /**
     * Used only when CONFIG has no favorite tabs. Its single tab has an empty type, so it matches
     * only an empty metatype.
     */
    private static final String FAV_JSON = "[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]";

    /**
     * Creates a new FavConfig from a JSONArray
     *
     * @param favTabs the tab configuration
     */
    private FavConfig(JSONArray favTabs) {
        super(favTabs);
    }

    /**
     * Adds 'fav' as default style if there isn't one
     *
     * @param favTabs tab JSON
     */
    private static void addDefaultStyle(final JSONArray favTabs) {
        // For each
        for (int i = 0; i < favTabs.length(); i++) {
            try {
                // Changes the passed array in place. Entries that are not JSON objects are logged
                // and left unchanged.
                final JSONObject tabJson = favTabs.getJSONObject(i);
                if (!tabJson.has("style")) {
                    tabJson.put("style", "fav");
                }
            } catch (JSONException jse) {
                Log.debugWithThrowable(LOG_TAG, "addBackSupport", jse);
            }
        }
    }

    /**
     * Destroys the local singleton
     */
    public static void reset() {
        // The next getInstance() call rebuilds the config from CONFIG, so later changes to CONFIG
        // are picked up.
        FavConfig.instance = null;
    }

    /**
     * @return the singleton for this config
     */
    public static FavConfig getInstance() {
        if (instance == null) {
            JSONArray tabs = CONFIG.getFavTabs();
            // Only configured tabs need a default style, because the FAV_JSON fallback already
            // sets "fav".
            if (tabs != null) {
                addDefaultStyle(tabs);
            }

            if (tabs == null) {
                try {
                    tabs = new JSONArray(FAV_JSON);
                } catch (JSONException jse) {
                    Log.debugWithThrowable(LOG_TAG, "getInstance", jse);
                }
            }

            instance = new FavConfig(tabs);
        }

        return instance;
    }

    /**
     * Check whether the given type has a favorite tab
     *
     * @param metatype to check
     * @return true if there is a matching tab and its style is 'fav' or 'meeting'
     */
    public boolean hasFavoriteTab(String metatype) {
        // The type match ignores case. The style must be exactly "fav" or "meeting".
        for (FavTab tab : this.tabs) {
            for (String t : tab.getTypes()) {
                if (t.equalsIgnoreCase(metatype) && ("fav".equals(tab.getStyle()) || "meeting".equals(tab.getStyle()))) {
                    return true;
                }
            }
        }

        return false;
    }
}
