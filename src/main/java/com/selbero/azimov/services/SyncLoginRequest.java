/*
 * Logs a user in by posting credentials, the app subtitle and any push token as JSON to the
 * authenticate endpoint, running on a ThreadManager worker. A successful body is turned into
 * profile, accounts and roles in UserManager, push tags, preference flags and a session HMAC key
 * by storeAccount, which SyncRefreshTokenRequest also reuses. The outcome reaches
 * OnSyncLoginRequest on the main thread: onResult after a toast or alert dialog, or onDone alone
 * for non-401 failures and missing network. The progress dialog shown at construction is dismissed
 * on either path. Subclasses change the posted parameters, extra accounts and how results are
 * shown by overriding the protected hooks.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.EventbaseProfile;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync login request, makes the web services api call to do the user log in
 */
public class SyncLoginRequest extends HttpRequest {

    private static final java.lang.String LOG_COMPONENT = "SyncLoginRequest";
    /**
     * Always the application context from Controller; the context arguments of login and the
     * four-argument constructor are not stored.
     */
    protected final Context context;
    /**
     * Called without a null check by showResult and notifyDone, so it must be non-null.
     */
    protected OnSyncLoginRequest listener;
    /**
     * Set only by the four-argument constructor; with the one-argument constructor both stay null
     * and getRequestParams puts null values.
     */
    protected String username, password;
    /**
     * Progress dialog from the four-argument constructor; null otherwise, hence the null checks
     * before dismissing it.
     */
    private DialogFragment dialogFragment;

    /**
     * Builds a request with no credentials and no progress dialog, the form
     * SyncRefreshTokenRequest uses only to reach storeAccount.
     */
    public SyncLoginRequest(OnSyncLoginRequest listener) {
        super();
        this.context = Controller.getAppContext();
        this.listener = listener;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Create the profile
     */
    static Profile createProfile(JSONObject userData) {
        try {
            return new EventbaseProfile(userData);
        } catch (JSONException e) {
            Log.verbose(LOG_COMPONENT, "SyncLoginRequest.makeUser(): " + e.getMessage());
            return null;
        }
    }

    /**
     * Create our roles
     */
    private static List<Role> createRoles(JSONObject loginResponse) {
        try {
            List<Role> roles = new ArrayList<Role>();
            JSONObject roleMap = loginResponse.getJSONObject("roles_map");
            Iterator<String> roleIdentifiers = roleMap.keys();


            while (roleIdentifiers.hasNext()) {
                String roleIdentifier = roleIdentifiers.next();
                String roleName = roleMap.getString(roleIdentifier);
                roles.add(new Role(roleIdentifier, roleName));
            }

            return roles;
        } catch (JSONException e) {
            Log.verbose(LOG_COMPONENT, "SyncLoginRequest.makeRoles(): " + e.getMessage());
            return new ArrayList<Role>();
        }
    }

    /**
     * Do login request
     */
    public static void login(final Context context, final String username, final String password, final OnSyncLoginRequest onSyncLoginRequest) {
        if (NetworkUtil.isNetworkAvailable()) {
            ThreadManager.getInstance().execute(
                    new SyncLoginRequest(context, username, password, onSyncLoginRequest));

        } else {
            onSyncLoginRequest.onDone();
        }
    }

    /**
     * Store authentication information in application preferences object
     *
     * @param user    the user data to store
     * @param baseUrl the base url the user authenticated against
     */
    private static void saveInternalPrefs(JSONObject user,
                                          String baseUrl) {
        try {
            final JSONObject profile = user.getJSONObject("user")
                    .getJSONObject("profile");
            final JSONObject data = profile.getJSONObject("data");

            String permissions = user.optString("permissions");
            String gameRole = user.optString("game_role");
            boolean profileExists = profile.optBoolean("populated", false);
            // Schedule sharing is on only for the string "1", and absence defaults to "0". Opt-out
            // is true only for "0" with absence defaulting to "1", so "profile_visible":"0" gives
            // attendeeListOptOut true.
            boolean shareScheduleEnabled = data.optString("share_my_schedule", "0").equals("1");
            boolean attendeeListOptOut = data.optString("profile_visible", "1").equals("0");
            // -1 stands for a missing or non-integer "top_filter".
            int topFilter = data.optInt("top_filter", -1);
            String qrCode = data.optString("qr_code");
            String originalSerial = data.optString("original_serial");
            String userData = data.toString();

            Sync.setUserPermissions(baseUrl, permissions);
            Sync.setUserGameRole(baseUrl, gameRole);
            Sync.setProfileExists(baseUrl, profileExists);
            Sync.setShareScheduleEnabled(shareScheduleEnabled);
            Sync.setTopFilter(baseUrl, topFilter);
            Sync.setQrCode(baseUrl, qrCode);
            Sync.setOriginalSerial(baseUrl, originalSerial);
            Sync.setUserDataJson(baseUrl, userData);
            Sync.setAttendeeListOptOut(attendeeListOptOut);
        } catch (JSONException e) {
            Log.verbose(LOG_COMPONENT, "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
    }

    /**
     * We're now logged in, so get any push messaging tags set
     */
    private static void addPushServiceTags(final JSONObject user) {
        PushTagService service = Product.getInstance().getAppComponent(PushAppComponent.class).getTagService();

        if (service == null) {
            return;
        }

        try {
            final JSONObject userData = user.optJSONObject("user");

            if (userData != null) {
                final JSONArray tags = userData.optJSONArray("ua_tags");

                if (tags != null) {
                    final HashSet<String> uaTags = new HashSet<>();

                    for (int i = 0; i < tags.length(); i++) {
                        uaTags.add(tags.getString(i));
                    }

                    // Add the push tags
                    service.replaceTags("ua_tag", uaTags);
                }
            }
        } catch (JSONException e) {
            Log.verbose(LOG_COMPONENT, "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * Track a login event
     */
    private void trackLogin(final User user, final HttpURLConnection conn, final boolean firstLogin) {
        AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
        analyticsComponent.getIdentifyUseCase().identify(user);

        if (user != null) {
            analyticsComponent.getGroupUseCase().sendGroups(user.getRoles());
        }

        if (firstLogin) {
            String loginType = "eventbase";

            if (user != null) {
                // Any account whose provider is not "eb" switches the type to "custom"; for
                // example, accounts [eb, external] give "custom", and all "eb" keeps the default.
                for (Account account : user.getAccounts()) {
                    if (!account.getProvider().equals("eb")) {
                        loginType = "custom";
                    }
                }
            }

            LoginTrackEvent event = new LoginTrackEvent(loginType);

            analyticsComponent.getAnalyticsTrackUseCase().trackEvent(event, LoginTrackEventIdentity.INSTANCE);
        }
    }

    /**
     * Return the request parameters
     */
    protected Map<String, Object> getRequestParams() {
        final Map<String, Object> payload = new HashMap<>(3);
        payload.put("user", username);
        payload.put("pass", password);
        payload.put("pid", Model.getAppSubtitle());

        return payload;
    }

    /**
     * Extra accounts
     */
    protected List<Account> getAccounts() {
        return new ArrayList<>();
    }

    /**
     * Let the listener know we're done
     */
    protected void reportFailure(final boolean success) {
        showResult(success, null, 0);
    }

    /**
     * Do we have a result
     */
    protected void showResult(final boolean success, final String message, final int errorCode) {
        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }

                String result = message;

                if (result == null) {
                    if (success) {
                        result = context.getString(R.string.login_success);
                    } else {
                        result = SEMANTICS.loginDialogFailureDialogMessage();
                    }
                }

                if (success) {
                    AlertUtil.createToast().setMessage(result).show();
                } else {
                    final AlertDialogFragment.ArgsBuilder builder = new AlertDialogFragment.ArgsBuilder();
                    builder.setMessage(result);
                    builder.setPositiveButton(R.string.dialog_ok);
                    final Bundle args = builder.build();
                    final AlertDialogFragment frag = new AlertDialogFragment();
                    frag.setArguments(args);
                    BusProvider.post(new DialogPostWrapper(frag, "alert"));
                }

                // errorCode is 0 unless onResponse passed the body's "error_code".
                listener.onResult(success, errorCode);
            }
        });
    }

    /**
     * Handle result
     */
    protected void handleLoginResult(final boolean success, final JSONObject data) {
        reportFailure(success);
    }

    /**
     * We're done
     */
    protected void notifyDone() {
        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
                listener.onDone();
            }
        });
    }

    /**
     * Store the user's account
     *
     * @throws JSONException
     */
    void storeAccount(final JSONObject jsonObject, final String baseUrl, final HttpURLConnection conn) throws JSONException {
        if (jsonObject != null) {
            // Read before the UserManager updates below, so it reflects whether someone was logged
            // in before this response arrived.
            boolean firstLogin = !AttendeeApi.getInstance().isLoggedIn();

            // Set the attendee group code while logging in
            AppInfoProvider appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class);
            // A missing code is stored as an empty string, clearing any previous one.
            String attendeeGroupCode = jsonObject.optString("attendee_group_code", "");
            appInfo.setAttendeeGroupCode(attendeeGroupCode);

            // Set the basic user information
            final UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);

            Profile profile = createProfile(jsonObject);
            List<Account> accounts = getAccounts();
            EventbaseAccount account = new EventbaseAccount(jsonObject, System.currentTimeMillis());
            // The response account is appended after any accounts a subclass supplied.
            accounts.add(account);
            List<Role> roles = createRoles(jsonObject);
            long userId = jsonObject.getJSONObject("user").getLong("id");

            // A known user id is updated in place (profile, accounts, roles for this baseUrl); an
            // unknown one is created through userManager.login.
            if (userManager.getUserById(userId) != null) {
                userManager.setProfile(userId, profile);
                userManager.updateAccounts(userId, baseUrl, accounts);
                userManager.updateUserRoles(userId, baseUrl, roles);
            } else {
                userManager.login(userId, baseUrl, profile, roles, accounts);
            }

            addPushServiceTags(jsonObject);

            // Save old permissions
            List<String> oldPermissions = Sync.getUserPermissions();
            saveInternalPrefs(jsonObject, baseUrl);

            // Check for filter/restrictions updates...
            List<String> newPermissions = Sync.getUserPermissions();
            // A null-to-non-null change or any list difference triggers the restriction update;
            // for example, old [a] and new [a, b] run the updater, while equal lists or two nulls
            // do not.
            if (oldPermissions == null ? newPermissions != null : !oldPermissions.equals(newPermissions)) {
                DatabaseAccessRestrictionUpdater updater = new DatabaseAccessRestrictionUpdater();
                updater.update(true);
            }

            // May be null; trackLogin handles that case.
            User currentUser = userManager.getCurrentUser();

            trackLogin(currentUser, conn, firstLogin);
        }

        // Save the session
        String sessionInfo = conn.getHeaderField("X-Session-Info");

        if (Util.isNotEmpty(sessionInfo)) {
            NetworkUtil.setHmacKey(sessionInfo);
        }
    }

    @Override
    protected void onRequestComplete(final boolean success) {
        if (!success) {
            if (getStatusCode() == 401) {
                // 401 is just a bad username/password so don't hang around
                reportFailure(false);
            } else {
                notifyDone();
            }
        }
    }

    @Override
    protected void onResponse(final HttpURLConnection conn) throws IOException {
        final JSONObject jsonObject;
        String errorMessage = getErrorMessage();

        if (TextUtils.isEmpty(errorMessage)) {
            String result = readResponseBody(conn);
            // The response body carries the session tokens, so it is not logged
            Log.verbose(LOG_COMPONENT, "onRead: login response received");
            // Set on each path that already reported, so a JSONException from parsing or
            // storeAccount leads to exactly one failure report below.
            boolean handled = false;

            try {
                jsonObject = new JSONObject(result);

                if (jsonObject.has("error_code")) {
                    showResult(false, null, jsonObject.getInt("error_code"));
                    handled = true;
                } else {
                    // Saved before storeAccount, so it is kept even if storing the account fails
                    // afterwards.
                    if (Util.isNotEmpty(username)) {
                        PrefsGlobal.getInstance().putString2("Sync_username", username);
                    }

                    storeAccount(jsonObject, baseUrl, conn);
                    handleLoginResult(true, jsonObject);
                    handled = true;
                }

            } catch (JSONException e) {
                Log.verbose(LOG_COMPONENT, "onRead: " + e.getMessage());
            }

            if (!handled) {
                reportFailure(false);
            }
        } else {
            try {
                JSONObject errorJson = new JSONObject(errorMessage);
                String message = errorJson.getString("message");
                Log.info(LOG_COMPONENT, "failed=" + message);
            } catch (JSONException e) {
                Log.verbose(LOG_COMPONENT, "Sync.LoginRequest(): " + e.getMessage());
                Log.info(LOG_COMPONENT, "failed=" + errorMessage);
            }

            reportFailure(false);
        }
    }

    @Override
    protected boolean prepareHeaders(HttpURLConnection connection) throws IOException {
        // Base headers are applied first and the content type is set after them.
        super.prepareHeaders(connection);

        connection.setRequestProperty("Content-Type", "application/json");

        return false;
    }

    @Override
    protected Object buildRequestBody() throws IOException {
        final Map<String, Object> params = getRequestParams();
        final PushAppComponent component = Product.getInstance().getAppComponent(PushAppComponent.class);

        if (component != null) {
            final String identifier = component.getService().getToken();

            if (identifier != null) {
                params.put(component.getService().getChannelId(), identifier);
            }
        }

        final JSONObject body = new JSONObject();

        try {
            for (final Map.Entry<String, Object> p : params.entrySet()) {
                body.put(p.getKey(), p.getValue());
            }
        } catch (JSONException e) {
            Log.verboseWithThrowable(LOG_COMPONENT, "onWrite", e);
        }

        return body.toString();
    }

    @Override
    public String getDefaultUrl() {
        return EbApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * Create with args
     */
    public SyncLoginRequest(final Context context, final String username, final String password, final OnSyncLoginRequest onSyncLoginRequest) {
        this(onSyncLoginRequest);
        this.username = username;
        this.password = password;

        dialogFragment = DialogController.showDefaultProgressDialog();
    }

    /**
     * Listener for sync login request
     */
    public interface OnSyncLoginRequest {
        /**
         * Got a result
         *
         * @param success   did we succeed
         * @param errorCode error code
         */
        void onResult(boolean success, int errorCode);

        /**
         * On done
         */
        void onDone();
    }
}
