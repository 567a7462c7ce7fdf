package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.pritelor.core.model.PreferenceHelper;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an API request which can be used for getting a bot token. The
 * token can then be used for requests. Subclasses need to override {@link #buildParams()}
 * to supply the appropriate parameters.
 */
abstract class BotAuthRequest extends EbApiRequest {
    protected final PreferenceHelper preferenceHelper = new PreferenceHelper();
    private OnStringListener originalListener;

    BotAuthRequest(Context context) {
        super(context, EbApiEndpoint.live_authenticate);
    }

    /**
     * Parse the JSON data to get the authorisation token and refresh tokens from the
     * response and store those in the corresponding preferences
     *
     * @return True if processing of the JSON data from the response was successful, false
     * otherwise
     */
    private boolean saveTokens(String pid, String data) {
        String token;
        String refresh;
        // Null or empty data counts as failure and nothing is written to preferences.
        boolean success = Util.isNotEmpty(data);
        if (success) {
            JSONObject object;
            try {
                object = new JSONObject(data);
                // Both values are read before either is stored, so a response missing one of them
                // leaves the stored tokens unchanged.
                token = object.getString("token");
                refresh = object.getString("refresh");
                Preference preference = preferenceHelper.getEventPreference(pid);
                preference.putString2("chat_bot_token", token);
                preference.putString2("chat_bot_refresh_token", refresh);
            } catch (JSONException e) {
                success = false;
            }
        }
        return success;
    }

    private void notifyResult(boolean success, String response, boolean cachedResponse) {
        // Success also requires the tokens to be saved, so a reply without them reaches the caller
        // as a failure.
        success = success && saveTokens(mPid, response);

        if (originalListener != null) {
            originalListener.onResult(success, response, cachedResponse);
        }
    }


    @Override
    public void schedule() {
        // The caller's listener is kept and called from notifyResult, after the tokens are stored.
        originalListener = listener;
        listener = this::notifyResult;
        super.schedule();
    }
}
