/*
 * Exposes the id lists in a bot reply's data object as CompoundDataItems, one list per item type.
 * EbBotApiConfig's key map translates each logical type to the JSON key that holds its array, so
 * the response layout can change through settings. Types not listed in getItemsOfType fall back to
 * CompoundBotMessageData.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.data.CompoundDataItem;
import com.pritelor.library.feature.bot.data.CompoundDataType;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EbCompoundBotMessageData extends CompoundBotMessageData {

    private final JSONObject dataJson;
    private final Map<String, String> keyMap;

    EbCompoundBotMessageData(EbBotApiConfig config, JSONObject dataJson) {
        this.dataJson = dataJson;
        // The map is fetched once here, so a later config reset does not change this instance's
        // lookups.
        keyMap = config.getKeyMap();
    }

    private List<CompoundDataItem> getItemsByKey(String key, CompoundDataType type) {
        List<CompoundDataItem> items = new ArrayList<>();
        String itemKey = keyMap.get(key);
        // An unmapped type yields an empty list without touching the JSON.
        if (Util.isNotEmpty(itemKey)) {
            try {
                // Example: with speaker mapped to speakers and data {"speakers":[12,34]}, this
                // returns two SPEAKER items with ids 12 and 34.
                JSONArray data = dataJson.getJSONArray(itemKey);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(type, data.getLong(i)));
                }
            } catch (JSONException e) {
                // A missing array or an entry that cannot be read as a long stops reading; items
                // read before it are kept, so [12,"x"] gives only 12.
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }

        return items;
    }

    private List<CompoundDataItem> getSessionItems() {
        List<CompoundDataItem> items = new ArrayList<>();
        String itemKey = keyMap.get("session");
        if (Util.isNotEmpty(itemKey)) {
            try {
                // Same lookup as getItemsByKey, with the type fixed to SESSION.
                JSONArray data = dataJson.getJSONArray(itemKey);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(CompoundDataType.SESSION, data.getLong(i)));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }

        return items;
    }

    private List<CompoundDataItem> getLocationItems() {
        List<CompoundDataItem> items = new ArrayList<>();
        String itemKey = keyMap.get("location");
        if (Util.isNotEmpty(itemKey)) {
            try {
                // Same lookup, with the type fixed to LOCATION.
                JSONArray data = dataJson.getJSONArray(itemKey);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(CompoundDataType.LOCATION, data.getLong(i)));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }

        return items;
    }

    @Override
    public List<CompoundDataItem> getItemsOfType(CompoundDataType type) {
        switch (type) {
            case SESSION:
                return getSessionItems();
            case LOCATION:
                return getLocationItems();
            case SPEAKER:
                return getItemsByKey("speaker", type);
            case ARTIST:
                return getItemsByKey("artist", type);
            case EXHIBITOR:
                return getItemsByKey("exhibitor", type);
            case ENTITY:
                return getItemsByKey("entity", type);
            default:
                // Any other type uses the base class's result.
                return super.getItemsOfType(type);
        }
    }
}
