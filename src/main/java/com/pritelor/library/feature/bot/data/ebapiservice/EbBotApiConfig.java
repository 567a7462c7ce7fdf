/*
 * Lazily builds and caches the map from logical item types to response JSON keys, read from
 * settings with a string resource as the fallback. A database update clears the cache, so the next
 * getKeyMap call rebuilds it from the current settings.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EbBotApiConfig implements Model.OnDatabaseUpdateCompleteListener {

    private volatile Map<String, String> keyMap = null;

    public Map<String, String> getKeyMap() {
        if (keyMap == null) {
            JSONObject defaultKeyMap = new JSONObject();

            try {
                String content = Controller.getAppContext().getString(R.string.bot_default_data_key_map);
                // If the resource is not valid JSON, the fallback stays an empty object.
                defaultKeyMap = new JSONObject(content);
            } catch (JSONException e) {
                Log.verbose("EbBotApiConfig", e.getMessage());
            }

            JSONObject keyMapData = Settings.getJsonObjectWithDefault("CONFIG_conversation_bot_data_key_map_eventbase", defaultKeyMap);
            Iterator<String> keys = keyMapData.keys();
            Map<String, String> keyMap = new HashMap<>();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    keyMap.put(key, keyMapData.getString(key));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotApiConfig", e.getMessage());
            }
            // Assigned to the volatile field only after it is filled, so other threads never read
            // a half-built map.
            this.keyMap = keyMap;
        }
        return keyMap;
    }

    @Override
    public void onDatabaseUpdateComplete() {
        // Existing EbCompoundBotMessageData instances keep the map they already fetched.
        keyMap = null;
    }
}
