package com.selbero.azimov.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for "how" to create game tabs
 */
public class GameTabFactory {

    /**
     * The game tab factory definition creates the tab views
     *
     * @param jsonObject the instance of the JSON object to parse from
     * @return Returns the created game tab, or null for an unknown type
     */
    public static GameTab create(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "type" is missing, and an unknown type returns null,
        // so callers must check. For example, "my_code" builds a GameTabMyCode.
        String type = jsonObject.getString("type");

        GameTab instance = null;
        switch (type) {
            case "actions":
                instance = new GameTabActions(jsonObject);
                break;
            case "my_code":
                instance = new GameTabMyCode(jsonObject);
                break;
            case "my_network":
                instance = new GameTabMyNetwork(jsonObject);
                break;
        }

        return instance;
    }
}
