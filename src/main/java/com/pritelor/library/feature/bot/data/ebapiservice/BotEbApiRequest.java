/*
 * Sends a conversational bot request, getting and refreshing a bot token when the user is not
 * logged in as an attendee. schedule() logs in through BotLoginRequest when no token is stored,
 * and onLoginFinished then reschedules. A 401 goes through handleFinish to refreshToken, which
 * runs BotRefreshTokenRequest and reschedules from onRefreshFinished. Static fields are shared by
 * every instance, so only one refresh runs at a time while other requests queue behind it.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.PreferenceHelper;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

class BotEbApiRequest extends EbApiRequest {

    /**
     * Two minutes in milliseconds (1000 * 120 = 120000); a token last refreshed longer ago than
     * this may be refreshed again even past the retry limit.
     */
    private static final int MIN_TOKEN_REFRESH_INTERVAL = 1000 * 120;

    /**
     * Token most recently sent for refresh by any instance; refreshToken compares against it so
     * the same token is not refreshed twice.
     */
    private static String lastUsedToken;
    private static long lastRefreshTime;
    /**
     * Holds schedule calls from requests that arrived while a refresh was running;
     * onRefreshFinished hands them to ThreadManager.
     */
    private static ConcurrentLinkedQueue<Runnable> pendingActions = new ConcurrentLinkedQueue<>();
    private static boolean refreshInProgress = false;

    private final AttendeeApi attendeeApi;
    private final ApiRequest loginRequest;
    private final ApiRequest refreshRequest;
    private final PreferenceHelper preferenceHelper;
    private int retryCount = 0;
    private String token;

    BotEbApiRequest(Context context, AttendeeApi attendeeApi) {
        super(context, EbApiEndpoint.conversational_bot);
        this.attendeeApi = attendeeApi;
        loginRequest = new BotLoginRequest(context);
        refreshRequest = new BotRefreshTokenRequest(context);
        preferenceHelper = new PreferenceHelper();
    }

    private void onLoginFinished(boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            // Re-read the token that BotAuthRequest saved from the login reply; once it is
            // present, schedule() skips the login and sends the bot request.
            token = preferenceHelper.getEventPreference(mPid).getString2("chat_bot_token", "");
            if (Util.isNotEmpty(token)) {
                schedule();
                return;
            }
        }

        handleFinish(false);
    }

    private void onRefreshFinished(boolean success, ApiRequest request, JSONObject response) {

        synchronized (BotEbApiRequest.class) {
            refreshInProgress = false;
            // Drained under the class lock, so a request that refreshToken queues cannot slip in
            // between clearing the flag and emptying the queue.
            while (pendingActions.size() > 0) {
                ThreadManager.getInstance().execute(pendingActions.poll());
            }
        }

        if (success) {
            retryCount = 0;
            mPost = null;
            schedule();
        } else {
            int responseCode = request.getResponseCode();
            if (responseCode == 401) {
                // Request failed due to unauthorized error so invalidate the old
                // token and request a new login
                preferenceHelper.getEventPreference(mPid).remove2("chat_bot_token");
                refreshToken();
            } else {
                // Forget the last refreshed token so a later refreshToken call is not treated as a
                // repeat of this failed one.
                lastUsedToken = null;
                super.onFinish(false);
            }
        }
    }

    private synchronized void startTokenRefresh() {
        refreshRequest.onJsonObject(this::onRefreshFinished);
        refreshRequest.schedule();
    }

    private boolean isTokenExpired() {
        return System.currentTimeMillis() - lastRefreshTime > MIN_TOKEN_REFRESH_INTERVAL;
    }

    private void refreshToken() {
        synchronized (BotEbApiRequest.class) {

            if (refreshInProgress) {
                pendingActions.add(this::schedule);
                return;
            }

            boolean isExpired = isTokenExpired();
            // Example: with lastRefreshTime still 0, as before any refresh, isTokenExpired is true
            // and a refresh starts whatever retryCount is.
            if (retryCount < CONFIG.botTokenRetryLimit() || isExpired) {
                retryCount += 1;

                // If this token was already sent for refresh and the interval has not passed,
                // schedule() re-reads the stored token instead of refreshing it again.
                if ((token != null && !token.equals(lastUsedToken)) || isExpired) {
                    refreshInProgress = true;
                    lastRefreshTime = System.currentTimeMillis();
                    lastUsedToken = token;
                    startTokenRefresh();
                } else {
                    schedule();
                }
            } else {
                super.onFinish(false);
            }
        }
    }

    @Override
    protected boolean requiresToken() {
        return attendeeApi.isLoggedIn() && super.requiresToken();
    }

    protected void handleFinish(boolean success) {
        // Only a 401 on a non-attendee request is treated as a bad bot token; every other outcome
        // finishes normally.
        if (attendeeApi.isLoggedIn() || success || getResponseCode() != 401) {
            super.onFinish(success);
        } else {
            refreshToken();
        }
    }

    public BotEbApiRequest setPostBody(JSONObject post) {
        super.withJson(post);
        mPost = post.toString();
        return this;
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = super.buildParams();
        if (!attendeeApi.isLoggedIn()) {
            token = preferenceHelper.getEventPreference(mPid).getString2("chat_bot_token", "");
            params.put("token", token);
        }
        return params;
    }

    @Override
    public void schedule() {
        token = preferenceHelper.getEventPreference(mPid).getString2("chat_bot_token", "");
        if (!attendeeApi.isLoggedIn() && TextUtils.isEmpty(token)) {
            loginRequest.onJsonObject(this::onLoginFinished);
            loginRequest.schedule();
        } else {
            super.schedule();
        }
    }
}
