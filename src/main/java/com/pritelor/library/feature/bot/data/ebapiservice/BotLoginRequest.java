/*
 * Builds the login parameters for the bot authenticate call, identifying the device by an SSO id
 * and an HMAC-SHA256 signature of its device id.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class BotLoginRequest extends BotAuthRequest {

    BotLoginRequest(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Object> buildParams() {

        final Map<String, Object> params = super.buildParams();

        // Set before the reply arrives, so BotAuthRequest stores the tokens in this event's
        // preferences.
        mPid = appInfoProvider.createInfo().getEventCode();

        try {
            String deviceId = Util.getUniqueId(context);
            String ebotSalt = context.getString(R.string.bot_hmac_key);
            String ssoId = context.getString(R.string.bot_sso_id_format, mPid, deviceId);
            String ssoToken = MathUtil.hmac(ebotSalt, deviceId, "HmacSHA256");

            params.put("sso_id", ssoId);
            params.put("sso_token", ssoToken);
            params.put("pid", mPid);

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // On an HMAC failure none of sso_id, sso_token or pid is added, and the base
            // parameters are sent alone.
            Log.verbose("LoginRequest", "Hmac error: " + e.getMessage());
        }

        return params;
    }
}
