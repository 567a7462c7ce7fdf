package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;

/**
 * Implement this class when using an external authentication solution.
 *
 * The user's login credentials are passed to the (external) authentication mechanism.
 * If authentication is successful, an external userId and external token is returned to the caller via callback,
 * they are stored and the app then syncs with the external token.
 */
public abstract class AttendeeApiWithExternalAuth extends AttendeeApiWithUsernamePassword {

    public interface OnLoginWithExternalAuthFinishListener {
        void onFinished(Boolean success, String externalUserId, String externalToken);
    }

    /**
     * An external login request
     * @param context
     * @param accountId The user name
     * @param accessToken The password
     */
    protected abstract void performExternalLogin(
        Context context,
        final String accountId,
        final String accessToken,
        final OnLoginWithExternalAuthFinishListener callback
    );

    /**
     * Returns the external ID token.
     * @return
     */
    protected abstract String getExternalAuthToken();

    @Override
    public boolean isLoggedIn() {
        // Needs both a stored sync token and a stored external user.
        return super.isLoggedIn() && Sync.hasExternalUser();
    }

    @Override
    protected void syncLogin(
        Context context,
        final String username,
        final String pwd,
        final OnFinishListener callback
    ) {
        OnLoginWithExternalAuthFinishListener listener = new OnLoginWithExternalAuthFinishListener() {
            @Override
            public void onFinished(Boolean successful, String userId, String authToken) {
                // A null or false result is passed on unchanged and nothing is stored.
                if (successful == null || !successful) {
                    callback.onFinish(successful);
                    return;
                }

                // Save the external userId and token
                Preference pref = Sync.getActivePreference();

                // The username, password, external id and token are stored here.
                pref.putString2("external_username", username);
                pref.putString2("external_password", pwd);
                pref.putString2("external_user_id", userId);
                pref.putString2("external_token", authToken);

                // With an empty app subtitle the sync step is skipped, and success is reported
                // once the external values are stored.
                if (TextUtils.isEmpty(Model.getAppSubtitle())) {
                    callback.onFinish(true);
                } else {
                    // Initiate sync with external token
                    syncLogin(callback);
                }
            }
        };

        performExternalLogin(context, username, pwd, listener);
    }

    @Override
    public boolean tryAutoLogin(OnFinishListener callback, boolean onlyIfNoForcedLogin) {
        Preference preferences = Sync.getActivePreference();

        // Both the username and password keys must exist. clearCredentials() removes them, so auto
        // login won't start afterwards.
        if (preferences.contains2("external_username") && preferences.contains2("external_password")) {
            syncLogin(
                Controller.getAppContext(),
                preferences.getString2("external_username", ""),
                preferences.getString2("external_password", ""),
                callback
            );
            return true;
        }

        // A false result is reported only when onlyIfNoForcedLogin is set; otherwise the caller
        // relies on the false return.
        if(callback != null && onlyIfNoForcedLogin) {
            callback.onFinish(false);
        }

        return false;
    }

    public void syncLogin(final OnFinishListener callback){
        SyncLoginRequest.OnSyncLoginRequest listener = new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onResult(boolean success, int errorCode) {
                // Success gives true. A failure with a non-zero errorCode gives false. A failure
                // with errorCode 0 gives canContinueWithoutSync(), so (false, 0) with continue
                // allowed reports true.
                boolean result = success || errorCode != 0 || !canContinueWithoutSync() ? success : true;

                // Return the active status
                callback.onFinish(result);
            }

            @Override
            public void onDone() {
                // A skipped sync reports whether browsing without sync is allowed.
                callback.onFinish(canContinueWithoutSync());
            }

        };

        // The external token is read at call time.
        SyncLoginRequestWithExternalAuth.login(getExternalAuthToken(), listener);
    }

    @Override
    public void clearCredentials() {
        Preference preference = Sync.getActivePreference();

        // The external user id and token stay stored, so hasExternalSession() can remain true.
        preference.remove2("external_password");
        preference.remove2("external_username");
    }

    /**
     * @return true if an external user is stored
     */
    public boolean hasExternalSession() {
        return Sync.hasExternalUser();
    }

}
