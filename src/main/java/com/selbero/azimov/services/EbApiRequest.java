package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.http.UriCompat;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * An Eventbase API request
 */
public class EbApiRequest extends ApiRequest {

    /**
     * A shared ok http client for all api requests
     */
    protected static OkHttpClient sharedClient;

    private final UserManager userManager;
    /**
     * Whether the game role should be included in the request
     */
    private boolean roleRequested = false;

    /**
     * The endpoint for the request
     */
    private final EbApiEndpoint endpoint;

    /**
     * Constructor for a request that should be sent to an EBAPI url
     *
     * @param context  The application context
     * @param endpoint The API endpoint
     */
    protected EbApiRequest(Context context, EbApiEndpoint endpoint) {
        // The app info provider and user manager come from the Product app components, and the
        // request goes to the endpoint's own URL.
        this(context, Product.getInstance().getAppComponent(AppInfoProvider.class), Product.getInstance().getAppComponent(UserManager.class), endpoint, endpoint.getUrl());
    }

    /**
     * Constructor for a request that should be sent to an EBAPI url
     *
     * @param context         The application context
     * @param appInfoProvider The app information provider class for accessing build type.
     * @param userManager     The user manager
     * @param endpoint        The API endpoint
     * @param uri             The request url
     */
    protected EbApiRequest(Context context, AppInfoProvider appInfoProvider, UserManager userManager, EbApiEndpoint endpoint, String uri) {
        super(context, uri, appInfoProvider);
        this.endpoint = endpoint;
        this.userManager = userManager;
    }

    /**
     * Append the security parameters used to validate the request
     *
     * @param builder uri builder to apply
     */
    private void appendSecurityParams(final Uri.Builder builder) {

        // Security parameters are added only when both the endpoint and the global security
        // setting ask for them.
        if (endpoint.isSecure() && NetworkUtil.isSecurityEnabled()) {

            // A fresh random id is generated per call, so building the same request twice gives
            // different id and auth values.
            final String requestID = UUID.randomUUID().toString();
            builder.appendQueryParameter("id", requestID);

            // if the request is a post we will add an accurate content length
            if ("POST".equals(method)) {

                // The body is built here only to measure it. When there is no body or its length
                // cannot be read, cl is sent as -1.
                final RequestBody body = buildBody();

                // content length required but it can be unknown too
                long length = -1;

                if (body != null) {
                    try {
                        length = body.contentLength();
                    } catch (IOException e) {
                        // keep the unknown length
                    }
                }

                builder.appendQueryParameter("cl", String.valueOf(length));
            }

            try {

                // getFile() returns the path plus query string, so auth covers every parameter
                // appended before it, including id and cl. Anything appended after auth is not
                // covered.
                final URL urlObj = new URL(builder.toString());

                String path = urlObj.getFile();

                // calculate the authentication for the path
                String authentication = NetworkUtil.computeAuthentication(path);
                builder.appendQueryParameter("auth", authentication);

            } catch (MalformedURLException e) {
                // not the valid URL
                Log.verbose("EbApiRequest", e.getMessage());
            }
        }
    }

    /**
     * Convenience method for creating a request to EBAPI
     *
     * @param endpoint The endpoint to send the request to (e.g. exhibitors)
     * @return The new request
     */
    public static EbApiRequest create(EbApiEndpoint endpoint) {
        return new EbApiRequest(Controller.getAppContext(), endpoint);
    }

    /**
     * Whether the request needs a token for authentication
     *
     * @return True if this request needs a token
     */
    protected boolean requiresToken() {
        return endpoint.needsAuthToken();
    }

    /**
     * Will include the game role for the current user in this request
     *
     * @return This request
     */
    public EbApiRequest withRole() {
        roleRequested = true;
        return this;
    }

    /**
     * Create the shared OkHTTP client instance
     *
     * @return The instance of the OkHTTP client
     */
    @Override
    protected OkHttpClient getClient() {
        OkHttpClient client = super.getClient();

        // If token is required
        if (requiresToken()) {

            // Check the shared client
            if (sharedClient == null) {
                // The shared client is built from the first token-requiring request's client, then
                // reused by every later token request until sharedClient is replaced.
                EbOkHttp.Builder okhttpBuilder = new EbOkHttp.Builder(client.newBuilder());
                okhttpBuilder.withAccessToken(userManager);
                okhttpBuilder.withRefreshToken(userManager, appInfoProvider, EbApiEndpoint.getBaseUrl(), new SaveProfileCompat());
                okhttpBuilder.withForceHttps();
                sharedClient = okhttpBuilder.build();

            }

            // Requests that need no token keep the base client from super.
            client = sharedClient;

        }

        return client;
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = super.buildParams();

        if (requiresToken()) {

            String token = null;
            final EventbaseAccount account = UserManagerExtKt.getCurrentEventBaseAccount(userManager);
            if (account != null) {
                token = account.getToken();
            }

            // A token request fails fast rather than going out without a token. uriToSafeString is
            // used to build the URI in the message.
            if (TextUtils.isEmpty(token)) {
                throw new IllegalStateException("Request (" + UriCompat.uriToSafeString(uri) + ") needs a token but no token is set");
            }

            params.put("token", token);
        }
        return params;
    }

    @Override
    public Uri buildUrl() {
        Uri uri = super.buildUrl();
        Uri.Builder builder = uri.buildUpon();

        // Put the token in the query parameters of POST requests that need it
        if (getMethod().equals("POST") && requiresToken()) {

            // POST requests that need a token also carry it in the query string.
            String token = null;
            final EventbaseAccount account = UserManagerExtKt.getCurrentEventBaseAccount(userManager);
            if (account != null) {
                token = account.getToken();
            }

            if (TextUtils.isEmpty(token)) {
                throw new IllegalStateException("Request (" + UriCompat.uriToSafeString(uri) + ") needs a token but no token is set");
            }

            builder.appendQueryParameter("token", token);
        }

        // Should we include the role with this request?
        if (roleRequested) {
            // The synced game role wins. If it is empty, a user with exactly one role sends that
            // role's name. With zero or several roles, no role parameter is added.
            String role = Sync.getUserGameRole();

            // If we have no role
            if (TextUtils.isEmpty(role)) {

                // Get the current user
                final User user = userManager.getCurrentUser();

                // If they only belong to 1 role
                if (user != null) {
                    List<Role> roles = user.getRoles();
                    if (roles.size() == 1) {
                        role = roles.get(0).getName();

                    }
                }
            }

            // If we have a role, include it
            if (Util.isNotEmpty(role)) {
                builder.appendQueryParameter("role", role);
            }
        }

        // Security parameters must come last so the auth value covers the token and role added
        // above.
        appendSecurityParams(builder);

        return builder.build();
    }

}
