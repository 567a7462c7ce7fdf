/*
 * Asks the authenticate endpoint for new tokens using the stored refresh and bot tokens;
 * BotAuthRequest saves the new pair.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.selbero.azimov.interfaces.Preference;

import java.util.Map;

class BotRefreshTokenRequest extends BotAuthRequest {

    BotRefreshTokenRequest(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Object> buildParams() {

        Map<String, Object> params = super.buildParams();

        // Missing values are sent as empty strings.
        Preference preference = preferenceHelper.getEventPreference(mPid);
        params.put("refresh", preference.getString2("chat_bot_refresh_token", ""));
        params.put("token", preference.getString2("chat_bot_token", ""));

        return params;
    }
}
