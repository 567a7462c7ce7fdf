/*
 * Silently renews the auth token by posting the stored refresh and access tokens, plus any push
 * token, to the authenticate endpoint. The current token is also sent in an "Authorization-Token"
 * header. A successful body is stored through SyncLoginRequest.storeAccount so the new tokens and
 * user data are saved. The outcome goes to an OnSyncFinishListener as a success flag and error
 * code, with no dialogs.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple HTTP request designed to refresh the auth token without user interaction
 */
public class SyncRefreshTokenRequest extends HttpRequest {

    /**
     * May be null; notifyResult skips the callback in that case.
     */
    private final OnSyncFinishListener listener;

    public SyncRefreshTokenRequest(OnSyncFinishListener listener) {
        super();

        this.listener = listener;
    }

    /**
     * Do the request
     *
     * @param listener the listener
     */
    public static void refreshToken(final OnSyncFinishListener listener) {
        final SyncRefreshTokenRequest api = new SyncRefreshTokenRequest(listener);
        ThreadManager.getInstance().execute(api);
    }

    @Override
    protected void onRequestComplete(final boolean success) {
        if (!success) {
            notifyResult(false, getStatusCode());
        }
    }

    @Override
    protected void onResponse(final HttpURLConnection conn) throws IOException {
        final JSONObject jsonObject;
        String errorMessage = getErrorMessage();

        if (TextUtils.isEmpty(errorMessage)) {
            String result = readResponseBody(conn);

            try {
                jsonObject = new JSONObject(result);
                // Parse the response so we can get the new tokens
                SyncLoginRequest loginRequest = new SyncLoginRequest(new SyncLoginRequest.OnSyncLoginRequest() {
                    @Override
                    public void onResult(boolean success, int errorCode) {

                    }

                    @Override
                    public void onDone() {

                    }
                });

                loginRequest.storeAccount(jsonObject, baseUrl, conn);

                notifyResult(true, 0);
            } catch (JSONException e) {
                Log.verboseWithThrowable("SyncRefreshTokenRequest", "onRead", e);

                notifyResult(false, 0);
            }
        } else {
            try {
                JSONObject errorJson = new JSONObject(errorMessage);
                String message = errorJson.getString("message");
                Log.verbose("SyncRefreshTokenRequest", "failed=" + message);
            } catch (JSONException e) {
                Log.verbose("SyncRefreshTokenRequest", "failed=" + errorMessage);
            }

            notifyResult(false, 0);
        }
    }

    @Override
    protected Object buildRequestBody() throws IOException {
        final Map<String, Object> params = new HashMap<>(2);

        params.put("refresh", Sync.getRefreshToken(baseUrl));
        params.put("token", Sync.getTokenFor(baseUrl));

        final PushAppComponent component = Product.getInstance().getAppComponent(PushAppComponent.class);

        if (component != null) {
            final String identifier = component.getService().getToken();

            if (identifier != null) {
                params.put(component.getService().getChannelId(), identifier);
            }
        }


        return params;
    }


    @Override
    protected boolean prepareHeaders(HttpURLConnection connection) throws IOException {
        super.prepareHeaders(connection);

        // The current token is sent both here and in the body.
        String token = Sync.getTokenFor(baseUrl);

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization-Token", token);

        return false;
    }

    @Override
    public String getDefaultUrl() {
        return EbApiEndpoint.live_authenticate.getUrl();
    }

    protected void notifyResult(boolean success, int errorCode) {
        if (listener != null) {
            listener.onSyncFinished(success, errorCode);
        }
    }
}
