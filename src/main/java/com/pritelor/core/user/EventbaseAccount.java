/*
 * Builds the account for the "eb" provider, either from a server login response or from values
 * read back from stored preferences. Account equality compares only class and provider, so any two
 * instances are equal and a set of accounts holds at most one of them.
 */
package com.pritelor.core.user;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an eventbase account implementation
 */
public class EventbaseAccount extends Account {

    public EventbaseAccount(JSONObject obj, long localTimestamp) throws JSONException {
        token = obj.getString("token");
        // Turns relative expiry into absolute local time: seconds 3600 with localTimestamp
        // 1,000,000 gives 1,000,000 + 3,600,000 = 4,600,000 ms.
        expires = localTimestamp + TimeUnit.SECONDS.toMillis(obj.getInt("seconds"));
        refreshToken = obj.getString("refresh");
        userId = obj.getJSONObject("user").getString("id");
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getExpires() {
        return expires;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Used when reloading from prefs; the numeric id becomes the string user id, so 42 becomes
     * "42".
     */
    EventbaseAccount(long id, String token, String refresh, long expires) {
        this.userId = String.valueOf(id);
        this.token = token;
        this.refreshToken = refresh;
        this.expires = expires;
    }

    @Override
    public String getProvider() {
        final String ebAccountProvider = "eb";
        return ebAccountProvider;
    }
}
