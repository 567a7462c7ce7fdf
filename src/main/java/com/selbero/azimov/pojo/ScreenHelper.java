package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screens the event configures for the routes: for a route path, its title, its tabs and extra
 * navigation params. They are read from the event database's key-value setting "CONFIG_screens",
 * a JSON object keyed by route path:
 * {"/schedule": {"title": "Agenda", "tabs": [...], "params": {"key": "value"}}}.
 */
public class ScreenHelper {

    static final String SETTING_SCREENS = "CONFIG_screens";

    private static ScreenHelper instance;

    private Map<String, JSONObject> screensByPath;

    public static synchronized ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    /**
     * Forget the loaded screens (the event database changed)
     */
    public static synchronized void clearCache() {
        instance = null;
    }

    /**
     * Read the screens again
     */
    public synchronized void reload() {
        Map<String, JSONObject> screens = new HashMap<>();
        JSONObject json = Settings.getJsonObject(SETTING_SCREENS);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String path = keys.next();
                JSONObject screen = json.optJSONObject(path);
                if (screen != null) {
                    screens.put(path, screen);
                }
            }
        }
        screensByPath = screens;
    }

    private synchronized JSONObject getScreen(Nav nav) {
        if (nav == null || TextUtils.isEmpty(nav.getPath())) {
            return null;
        }
        if (screensByPath == null) {
            reload();
        }
        return screensByPath.get(nav.getPath());
    }

    /**
     * @return the tabs the screen of the nav's path shows, null when none
     */
    public JSONArray getTabs(Nav nav) {
        JSONObject screen = getScreen(nav);
        return screen != null ? screen.optJSONArray("tabs") : null;
    }

    /**
     * @return the title of the screen of the nav's path, null when none
     */
    public String getTitle(Nav nav) {
        JSONObject screen = getScreen(nav);
        if (screen == null) {
            return null;
        }
        String title = screen.optString("title", null);
        return TextUtils.isEmpty(title) ? null : title;
    }

    /**
     * @return the params the screen of the nav's path adds, null when none
     */
    public Map<String, String> getParams(Nav nav) {
        JSONObject screen = getScreen(nav);
        JSONObject params = screen != null ? screen.optJSONObject("params") : null;
        if (params == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, params.optString(key));
        }
        return result;
    }
}
