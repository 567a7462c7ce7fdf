/*
 * Logs in through an external single sign-on provider by reusing SyncLoginRequest's request and
 * storage flow. It posts an "sso_id"/"sso_token" pair instead of credentials and adds an
 * ExternalAccount built from stored preference values. Results go straight to the listener with no
 * toast, alert or progress dialog.
 */
package com.selbero.azimov.services;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.ExternalAccount;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Do a login with an external authentication provider
 */
public class SyncLoginRequestWithExternalAuth extends SyncLoginRequest {

    private final String ssoProviderId;

    /**
     * Create one with some identification
     *
     * @param ssoProviderId the provider id to identify the authentication
     * @param listener      our listener
     */
    private SyncLoginRequestWithExternalAuth(final String ssoProviderId, OnSyncLoginRequest listener) {
        super(listener);

        this.ssoProviderId = ssoProviderId;

        final com.selbero.azimov.interfaces.Preference prefs = Sync.getActivePreference();

        final boolean ssoProviderExists = prefs.contains2("external_provider_id");
        if (!ssoProviderExists) {
            prefs.putString2("external_provider_id", ssoProviderId);
        }
    }

    /**
     * Login
     *
     * @param ssoProviderId the sso provider id
     * @param listener      the listener
     */
    public static void login(final String ssoProviderId, OnSyncLoginRequest listener) {
        // Queues the request directly with no network check, unlike SyncLoginRequest.login.
        ThreadManager.getInstance().execute(
                new SyncLoginRequestWithExternalAuth(ssoProviderId, listener));
    }

    /**
     * Get the params
     *
     * @return the parameters to post
     */
    @Override
    protected Map<String, Object> getRequestParams() {
        // Also overwrites the inherited baseUrl with the app subtitle, and that value later
        // reaches storeAccount. For provider "p1" and client id "42", "sso_id" is "p1:::42".
        final Map<String, Object> payload = new HashMap<>();

        final Product product = Product.getInstance();

        final String token = product.getExternalToken();

        baseUrl = Model.getAppSubtitle();

        payload.put("sso_id", ssoProviderId + ":::" + getClientId());
        payload.put("sso_token", token);
        payload.put("pid", baseUrl);

        return payload;
    }

    @Override
    protected List<Account> getAccounts() {
        // Missing preferences give empty strings and an expiry of 0.
        List<Account> accounts = super.getAccounts();
        Preference preference = Sync.getActivePreference();
        String externalUserId = preference.getString2("external_user_id", "");
        String externalToken = preference.getString2("external_token", "");
        String externalRefreshToken = preference.getString2("external_refresh_token", "");
        long externalTokenExpires = preference.getLong2("external_token_expires", 0L);
        ExternalAccount externalAccount = new ExternalAccount(ssoProviderId, externalUserId, externalToken, externalRefreshToken, externalTokenExpires);
        accounts.add(externalAccount);
        return accounts;
    }

    @Override
    protected void showResult(boolean success, String message, int errorCode) {
        // Suppress dialog
        listener.onResult(success, errorCode);
    }

    @Override
    protected void notifyDone() {
        listener.onDone();
    }

    /**
     * Get the client id
     */
    protected String getClientId() {
        return Product.getInstance().getExternalUserId();
    }
}
