/*
 * Supplies the bot's configuration by reading keys from Settings, string resources that Settings
 * can override by key, and the shared CONFIG and SEMANTICS helpers. Most getters read through on
 * every call, but the compound intent map is built once from a JSON setting and kept in a field.
 * The class is also a database update listener: onDatabaseUpdateComplete drops that cached map so
 * the next getCompoundIntentMap call re-reads the setting. That reset only happens once an owner
 * has registered the instance with Model, as GenericBotComponent does in onRelease.
 */
package com.pritelor.library.feature.bot;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BotConfig implements Config, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Config for compound intent
     */
    private Map<String, String> compoundIntentMap = null;

    @Override
    public String getIntentSuggestion() {
        return Settings.getString("CONFIG_conversation_bot_intent_suggestion");
    }

    @Override
    public String getIntentFallback() {
        return Settings.getString("CONFIG_conversation_bot_intent_fallback");
    }

    @Override
    public int getFallbackSuggestionCount() {
        // 3 is passed as the default value for this setting.
        return Settings.getInt("CONFIG_conversation_bot_intent_fallback_suggestion_count", 3);
    }

    @Override
    public Map<String, String> getCompoundIntentMap() {
        // Short-circuit!
        if (compoundIntentMap != null) {
            // A cached map is returned as is until onDatabaseUpdateComplete sets the field back to
            // null.
            return compoundIntentMap;
        }

        JSONObject json = Settings.getJsonObject("CONFIG_conversation_bot_compound_intent_map");
        Iterator<String> keys = json.keys();

        Map<String, String> intentMap = new HashMap<>();

        try {
            // Each key's value is read with getString. If one read throws, the loop stops and the
            // map keeps only the entries added before it.
            while (keys.hasNext()) {
                String key = keys.next();
                intentMap.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Log.verbose("BotConfig", e.getMessage());
        }

        // The map is cached even when the loop stopped early, so a partial map stays in use until
        // the next database update.
        compoundIntentMap = intentMap;
        return compoundIntentMap;
    }

    @Override
    public String getInvalidActionMessage() {
        return Settings.getStringResource("SEMANTICS_conversation_bot_invalid_action_message",
                R.string.d);
    }

    @Override
    public String getSessionTbaMessage() {
        return Settings.getStringResource("SEMANTICS_bot_session_is_tba_datetime",
                R.string.b);
    }

    @Override
    public String getInvalidCompoundMessage() {
        return Settings.getStringResource("SEMANTICS_conversation_bot_invalid_compound_message",
                R.string.e);
    }

    @Override
    public String getHintMessage() {
        return Settings.getStringResource("SEMANTICS_conversation_bot_hint_message",
                R.string.c);
    }

    @Override
    public boolean isFeatureEnabled() {
        return CONFIG.isAlwaysHideTimezone();
    }

    @Override
    public String getDefaultText() {
        return SEMANTICS.venueNameFallback();
    }

    @Override
    public void onDatabaseUpdateComplete() {
        // Clearing the field is enough; the map is rebuilt lazily on the next getCompoundIntentMap
        // call.
        compoundIntentMap = null;
    }
}
