package com.selbero.azimov.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.pritelor.database.domain.DatabaseUpdateUseCase;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnSocialNetworkProfileListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.pojo.ProfileImageUploadRequestBuilder;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee related api calls
 */
public abstract class AttendeeApi {

    /**
     * One instance per app subtitle, created lazily in getInstance() through
     * Product.createAttendeeApi().
     */
    protected static HashMap<String, AttendeeApi> instances = new HashMap<>();

    // Time of the last automatic sync, see canSyncNow()
    private long lastSyncTime = 0;

    // Attendee
    private Attendee cachedAttendee = null;
    /**
     * Read once in performLogout() to suppress the reset flags, then cleared there.
     */
    private boolean forceLogout;

    // Sync / auth
    protected String syncKey;

    protected AttendeeApi() {
        lastSyncTime = 0L;
        cachedAttendee = null;
        forceLogout = false;
        // Same value as the map key in getInstance(), so all Sync lookups of this instance stay
        // bound to the subtitle it was created for.
        syncKey = Model.getAppSubtitle();
    }

    /**
     * Merges server-accepted values into the stored profile of the current user. Returns without
     * change on null values, no token in the request, no current user or account, a token
     * mismatch, or a profile that can't be built.
     */
    private void applyProfileUpdate(ApiRequest request, JSONObject updatedValues) {
        Object token = request.buildParams().get("token");

        if(updatedValues == null) {
            return;
        }

        if(token == null) {
            return;
        }

        Profile tmpProfile = SyncLoginRequest.createProfile(updatedValues);

        UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
        User currentUser = userManager.getCurrentUser();
        EventbaseAccount account = UserManagerExtKt.getEventbaseAccount(currentUser);

        // Values are applied only when the request was sent with the current account's token. A
        // response that arrives after logout or an account switch leaves the new user's profile
        // untouched.
        if (currentUser == null || account == null || !token.toString().equals(account.getToken())) {
            return;
        }

        Profile profile = currentUser.getProfile();

        if (profile == null || tmpProfile == null) {
            return;
        }

        userManager.mergeProfile(profile, tmpProfile);
        userManager.setProfile(currentUser.getId(), profile);

        User updatedUser = userManager.getUserById(currentUser.getId());

        if(updatedUser != null) {
            AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
            analyticsComponent.getIdentifyUseCase().identify(updatedUser);
        }
    }

    /**
     * Path for a stored profile: reports activation without auto sync, then posts
     * OnAttendeeProfileUpdated.
     */
    private void finishActivation(
        Activity activity,
        OnAttendeeActivatedListener listener,
        Boolean finished
    ) {
        notifyActivation(activity, finished, listener, false);
        postProfileUpdatedEvent();
    }

    /**
     * Path after a social login: reports activation with autoSync true and posts no profile event.
     */
    private void activateWithAutoSync(
        Activity activity,
        OnAttendeeActivatedListener listener,
        Boolean finished
    ) {
        notifyActivation(activity, finished, listener, true);
    }

    /**
     * finished is true when logged in, false when denied and null when canceled. On success,
     * OnAttendeeLogin is posted before anything else.
     */
    private void handleLoginResult(
        boolean canPromptForLogin,
        FragmentActivity activity,
        OnAttendeeActivatedListener listener,
        Boolean finished
    ) {
        if (finished != null && finished) {
            BusProvider.post(new OnAttendeeLogin());

            // The prompt does not replace the activation below; both run.
            if (canPromptForLogin && requiresLoginPrompt()) {
                // A null result counts as activated; only an explicit false is reported as denied.
                OnFinishListener onAttendeeDbPrepared = prepared -> {
                    if (listener != null) {
                        if (prepared != null) {
                            if (prepared) {
                                listener.onActivated(false);
                            } else {
                                listener.onDenied();
                            }
                        } else {
                            listener.onActivated(false);
                        }
                    }
                };

                this.prepareLogin(activity, onAttendeeDbPrepared);
            }

            // Without attendee-list permission, or when opted out, the attendee sync is skipped
            // and activation is reported at once.
            if (getInstance().canListAttendees()) {
                activateOrLogin(activity, listener);
            } else {
                notifyActivation(activity, true, listener, false);
            }
        } else {
            // Notify the activation
            notifyActivation(activity, finished, listener, false);
        }
    }

    /**
     * Success drops the cached attendee, sets the opt-out so canListAttendees() is false and
     * isGuest() true, and clears the attendee table. A false or null result is passed on
     * unchanged.
     */
    private void onProfileHiddenResult(OnFinishListener listener, Boolean success) {
        if(success != null && success) {
            // Always clean the cache so that we don't
            // store potentially dirty data
            cachedAttendee = null;

            // Signup user for opt out - cancel the auto sync status
            Sync.setAttendeeListOptOut(true);

            // clear local data - reset the table so that this attendee is no longer present
            clearDatabase();

            if(listener != null) {
                listener.onFinish(true);
            }
        } else if(listener != null) {
            listener.onFinish(success);
        }
    }

    private void onTokenRefreshResult(OnFinishListener listener, boolean success, int code) {
        boolean finished = success;

        if (!success) {
            Preference preference = Sync.getCurrentPreference();
            // A failed refresh removes the token, its expiry and the refresh token, so
            // isLoggedIn() no longer sees a token. The listener still gets the original success
            // flag and code.
            preference.putString2("Sync_token", null);
            preference.putLong2("Sync_token_expires", 0L);
            preference.putString2("Sync_refresh_token", null);
        }

        notifyTokenRefresh(finished, code, listener);
    }

    /**
     * On success the local profile is updated before the listener is told; on failure nothing
     * local changes.
     */
    private void onProfileUpdateResponse(OnFinishListener listener, JSONObject updatedValues, boolean success, ApiRequest request, JSONObject object) {
        if (!success) {
            notifyFinish(false, listener);
        } else {
            applyProfileUpdate(request, updatedValues);
            notifyFinish(true, listener);

            // The profile-updated event is posted on every later sync-state emission, whatever its
            // value.
            observeSyncState(completed -> Util.runOnMainThread(() -> BusProvider.post(new OnAttendeeProfileUpdated())));
        }
    }

    /**
     * Direct messages sync whatever the outcome; the push tag only changes for a known, non-null
     * result.
     */
    private void onSyncCompleted(Boolean finished) {
        AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());

        if (finished != null) {
            updatePushTag(finished);
        }
    }

    private void activateOrLogin(
        Activity activity,
        OnAttendeeActivatedListener listener
    ) {
        // A stored profile waits for the attendee database sync; otherwise the social login flow
        // starts.
        if (hasStoredSync(activity)) {
            observeSyncState(success -> finishActivation(activity, listener, success));
        } else {
            startSocialLogin(
                activity,
                success -> activateWithAutoSync(activity, listener, success)
            );
        }
    }

    public static void clearInstances() {
        instances.clear();
    }

    private void startSocialLogin(
            Activity activity,
            final OnFinishListener successListener
    ) {
        startSocialProfileSync(activity, successListener);
    }

    /**
     * true syncs all data before telling the listener onActivated(autoSync). false maps to
     * onDenied() and null to onUnknown().
     */
    private void notifyActivation(
        Activity activity,
        Boolean finished,
        OnAttendeeActivatedListener listener,
        boolean autoSync
    ) {
        if(finished != null) {
            if(finished) {
                // LOGGED IN
                // Sync all the data
                syncAllData(activity);

                // Notify listener
                if(listener != null) {
                    listener.onActivated(autoSync);
                }
            } else {
                // DENIED
                // DENIED login - notify the listener
                if (listener != null) {
                    listener.onDenied();
                }
            }
        } else {
            // CANCELED
            // Notify the listener
            if (listener != null) {
                listener.onUnknown();
            }
        }
    }

    /**
     * Returns true if the current device uses a tablet layout
     * @param context
     * @return
     */
    public static boolean isTabletLayout(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * True when the user must log in before using the app: in multi-event apps when the current
     * event requires login, otherwise when the intro has a mandatory login slide.
     */
    public static boolean isLoginRequired(Context context) {
        if (CONFIG.isMultiEventApp()) {
            EventDTO event = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEvent();
            return event != null && event.isLoginRequired();
        }
        return Database.getSqliteDb() != null && Intro.isLoginPending();
    }

    /**
     * Checks the attendee at start: a logged-in user reports true. Otherwise a non interactive
     * auto login is tried; its result is reported (true/false), or null when no auto login was
     * attempted. The listener is always called on the main thread, after this method returned.
     */
    public void checkAttendee(final Activity activity, final OnFinishListener listener) {
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        if (isLoggedIn()) {
            handler.post(() -> listener.onFinish(true));
            return;
        }
        final boolean[] attempted = {false};
        attempted[0] = tryAutoLogin(finished -> handler.post(() -> {
            if (finished != null && finished) {
                listener.onFinish(true);
            } else {
                listener.onFinish(attempted[0] ? Boolean.FALSE : null);
            }
        }), true);
    }

    /**
     * Returns the local instance of this AttendeeAPI
     */
    public static synchronized AttendeeApi getInstance(){
        // Synchronized so two threads can't create separate instances for the same subtitle.
        String key = Model.getAppSubtitle();
        AttendeeApi instance = instances.get(key);

        if (instance == null) {
            instance = Product.getInstance().createAttendeeApi();
            instances.put(key, instance);
        }
        return instance;
    }

    private void postProfileUpdatedEvent() {
        BusProvider.post(new OnAttendeeProfileUpdated());
    }

    /**
     * return true if we can check for attendee profile updates
     * @return
     */
    private boolean canSyncNow() {
        if(!NetworkUtil.isNetworkAvailable()){
            return false;
        }

        long now = System.currentTimeMillis();
        long delay = CONFIG.getSyncDelay() * 1000L;
        // Strictly greater. Example: with a 300 s delay (300000 ms), a call 299 s after the last
        // sync returns false. A true result claims the slot by updating lastSyncTime; offline
        // calls leave it untouched.
        if(now - lastSyncTime > delay){
            lastSyncTime = now;
            return true;
        }

        return false;
    }

    private void showCategoryPicker(final Activity activity, List<AttendeeCategory> cat, final OnCategorySelectedListener listener){
        // Built on the main thread. The dialog can't be canceled, so OK is the only way on. With
        // an empty list getSelectedItem() returns null, and that null is passed on.
        Util.runOnMainThread(() -> {
            View dialoglayout = View.inflate(activity, R.layout.dialog_attendee_category, null);
            String title = SEMANTICS.attendeeCategorySelectionMessage();
            TextView titleTextView = dialoglayout.findViewById(R.id.category_message);
            titleTextView.setText(title);
            final Spinner spinner = dialoglayout.findViewById(R.id.category_spinner);
            ArrayAdapter<AttendeeCategory> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, cat);
            spinner.setAdapter(adapter);

            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setView(dialoglayout);
            b.setTitle(R.string.attendee_category_title);
            b.setCancelable(false);
            b.create();
            b.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                AttendeeCategory selected = (AttendeeCategory)spinner.getSelectedItem();
                listener.onCategorySelected(selected);
            });

            b.show();
        });
    }

    /**
     * Return true if the AttendeeAPI is ready for use
     * @return
     */
    public boolean isReady() {
        return isLoggedIn() && hasDatabaseAttendee();
    }

    /**
     * Called when the content must be refreshed
     */
    public void syncIfDue(Activity activity) {
        if (canSyncNow()) {
            syncAllData(activity);
        }
    }

    /**
     * Refreshes all attendee data now, due or not. The listener gets false when no one is
     * logged in, else true once the syncs have been started.
     */
    public void refresh(Activity activity, OnFinishListener listener) {
        if (!isLoggedIn()) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }
        syncAllData(activity);
        if (listener != null) {
            listener.onFinish(true);
        }
    }

    /**
     * Returns true if the DataObject is an instance of the current logged in Attendee
     * @param dataObject
     * @return
     */
    public boolean isAttendeeObject(DataObject dataObject) {
        // Null, a non-attendee type, or a serial other than this sync key's user id all give
        // false.
        return (dataObject != null && dataObject.hasTypeName("attendee") && dataObject.getSerial() == Sync.getUserId(syncKey));
    }

    /**
     * @param map Update to persist on backend
     * @param cat Category for the attendee
     * @param listener To notify the call result
     */
    public void updateProfile(Map<String, String> map, AttendeeCategory cat, final OnFinishListener listener){
        // create json
        JSONObject json = new JSONObject();
        // Body shape is {"data":{...}} plus "categories" holding the category serial. A
        // JSONException is only logged, and whatever was built is still sent.
        try {
            JSONObject data = new JSONObject();
            for(Map.Entry<String, String> entry : map.entrySet()){
                data.put(entry.getKey(), entry.getValue());
            }
            json.put("data", data);

            if(cat != null){
                json.put("categories", cat.getSerial());
            }
        } catch(JSONException e){
            Log.verboseWithThrowable("AttendeeApi", "updateAttendeeProfile", e);
        }

        sendProfileUpdate(json, listener);
    }

    /**
     * Return true if the database also contains the local Attendee
     * @return
     */
    @Deprecated
    public boolean hasDatabaseAttendee() {
        // Checks only that the attendee database is open, not that the user's row exists.
        return AttendeeDbUtil.getSqliteDatabase() != null;
    }

    /**
     * Tags the push service with the id of the current user
     */
    protected void updatePushTag(boolean finished) {

        // Acts only on true, using the user id of the subtitle from AppInfoProvider.
        if (finished) {
            long userId = Sync.getUserId(
                    syncKey
            );

            PushTagService tagService = Product
                    .getInstance()
                    .getAppComponent(PushAppComponent.class)
                    .getTagService();

            if (tagService != null) {
                tagService.setNamedUser(Long.toString(userId));
            }
        }
    }

    /**
     * Return true if the user is logged in (has stored token)
     * This does not indicate if the sync was actually made
     * @return
     */
    public boolean isLoggedIn() {
        return Sync.hasToken(syncKey);
    }

    /**
     * Override to implement a non interactive auto login solution
     * @param listener
     */
    public boolean tryAutoLogin(
        OnFinishListener listener,
        boolean onlyIfNoForcedLogin
    ) {
        if (listener != null) {
            // The base class attempts no auto login: it reports false at once and returns false.
            listener.onFinish(false);
        }

        return false;
    }

    /**
     * Shows an interactive login option. Show login should only chose which login option to use
     * and this method should not start any stuff like login in background.
     * @param activity
     * @param listener To notify the user of the login request
     */
    abstract public void startLoginFlow(
        final FragmentActivity activity,
        final OnFinishListener listener
    );

    /**
     * Asks the user to log in (the login screen of this kind of login); by default the login flow.
     * @param activity the activity showing the login
     * @param listener notified of the login's result
     */
    public void authenticate(final FragmentActivity activity, final OnFinishListener listener) {
        startLoginFlow(activity, listener);
    }

    /**
     * Logs in the user with credentials
     *
     * @param activity
     * @param listener
     */
    public void login(final FragmentActivity activity, final OnAttendeeActivatedListener listener) {
        loginOrCheck(activity, listener, true);
    }

    /**
     * Logs in the user with credentials
     * @param activity
     * @param listener
     * @param canPromptForLogin True if a login prompt may follow a successful login
     */
    public void loginOrCheck(
        final FragmentActivity activity,
        final OnAttendeeActivatedListener listener,
        final boolean canPromptForLogin
    ) {
        OnFinishListener successListener = finished -> handleLoginResult(canPromptForLogin, activity, listener, finished);

        // With a stored token the login flow is skipped and the result handled as success.
        if(!isLoggedIn()){
            startLoginFlow(activity, successListener);
        } else {
            successListener.onFinish(true);
        }
    }

    /**
     * common code executed during a user logout
     */
    public void performLogout() {
        // setup vars
        Context context = Controller.getAppContext();

        // reset last sync time
        lastSyncTime = 0L;

        // reset cached data
        cachedAttendee = null;

        // Logout the API
        if(Util.isNotEmpty(Sync.getTokenFor(syncKey))) {
            ApiRequest request = EbApiRequest.create(EbApiEndpoint.logout);
            request.get();
            request.schedule();
        }

        NetworkUtil.reset();
        // Captured before clearing and compared afterwards to decide whether access restrictions
        // must be rebuilt.
        List<String> newUserPermissions = Sync.getUserPermissions();

        // clear credentials
        clearCredentials();

        // Clear all profile information
        Sync.clearSyncData(context);

        // If UserPermissions changed, update database
        if (!Objects.equals(Sync.getUserPermissions(), newUserPermissions)) {
            ThreadManager.getInstance().execute(() -> new DatabaseAccessRestrictionUpdater().update(true));
        }

        // CLEAR USER SPECIFIC DATA
        AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
        analyticsComponent.getAnalyticsTrackUseCase().trackEvent(
            new EbLogoutTrackEvent(),
            EbLogoutTrackEventIdentity.INSTANCE
        );

        analyticsComponent.getAnalyticsManager().reset();

        UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
        userManager.reset();

        AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        appInfoProvider.setAttendeeGroupCode("");

        // Reset the user Data
        UserData.getInstance().reset();

        // RESET REGISTRATION
        RegistrationController.getInstance().reset();

        // Reset shared schedule
        ShareMyScheduleStore.getInstance().clear();

        PushTagService tagService = Product
                .getInstance()
                .getAppComponent(PushAppComponent.class)
                .getTagService();

        // Clear push tags
        if(tagService != null){
            tagService.replaceTags("role", null);
            tagService.replaceTags("ua_tag", null);
            tagService.setNamedUser(null);
        }

        clearDatabase();

        // Create event logout event
        OnAttendeeLogout logout = new OnAttendeeLogout();

        // With the default bool resource, a tablet or an event that requires login sets
        // resetAccount. Otherwise a tablet or a pending login sets resetIntro. A forced logout
        // suppresses both flags.
        if(CONFIG.isMultiEventApp()) {
            EventDTO event = appInfoProvider.createInfo().getEvent();
            if (!forceLogout && (context.getResources().getBoolean(R.bool.is_tablet) || (event != null && event.isLoginRequired()))) {
                logout.resetAccount = true;
            }
        } else {
            SqliteDB db = Database.getSqliteDb();
            boolean shouldReset = context.getResources().getBoolean(R.bool.is_tablet);
            // markLoginShown() runs even on a forced logout; only the flag below is suppressed.
            if(db != null && Intro.isLoginPending()) {
                Intro.markLoginShown();
                shouldReset = true;
            }
            if (!forceLogout && shouldReset) {
                logout.resetIntro = true;
            }
        }

        // Cleared so the next logout counts as unforced unless logout(true) is called again.
        forceLogout = false;

        // Clean the cache so we don't have dangling
        // elements from an earlier session
        ImageUtil.clearCache();

        FileCache.getInstance().clearMemoryCache();

        SecureStorage secureStorage = Product.getInstance().getAppComponent(SecureStorage.class);
        secureStorage.releaseEventPreference(syncKey);

        // Post the logout
        Util.runOnMainThread(() -> BusProvider.post(logout));
    }

    /**
     * Whether the attendee state can be reset: only a logged-in attendee has state to reset.
     */
    public boolean isResetAllowed() {
        return isLoggedIn();
    }

    /**
     * Resets the attendee state with a forced logout (no reset flags: the caller restarts the app).
     */
    public void reset() {
        logout(true);
    }

    /**
     * A null argument keeps the current forceLogout value.
     */
    public void logout(Boolean isForced) {
        if (isForced != null) {
            forceLogout = isForced;
        }

        performLogout();
    }

    /**
     * Clear the attendee table
     */
    @Deprecated
    @SuppressLint("CheckResult")
    protected void clearDatabase(){
        FlowExtensionKt
            .toObservable(
                Product
                    .getInstance()
                    .getAppComponent(DatabaseComponent.class)
                    .createAttendeeDatabaseAccessUseCase().clear()
            )
            .first(false)
            .subscribeOn(Schedulers.io())
            .subscribe((deleted, error) -> {
                if (error != null || !deleted) {
                    Log.verbose("AttendeeApi", "Failed to clear database: " + error);
                }
            });
    }

    /**
     * Returns available categories on server for an Attendee to be assigned to
     */
    public void fetchCategories(final OnGetCategoriesListener listener) {
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.profile_get_categories);
        request.onJsonArray((success, sentRequest, response) -> {
            try{
                if(response != null){
                    final List<AttendeeCategory> categories = new ArrayList<>(response.length());
                    for(int i = 0; i < response.length(); i++){
                        final JSONObject cat = response.getJSONObject(i);
                        // Only entries whose "active" is "1" are kept. Example: ids 4 (active "1")
                        // and 5 (active "0") give a single category with id 4.
                        if(cat.getString("active").equals("1")) {
                            int id = cat.getInt("id");
                            String title = cat.getString("category");
                            AttendeeCategory category = new AttendeeCategory(id);
                            category.setTitle(title);
                            categories.add(category);
                        }
                    }
                    listener.onCategoriesLoaded(categories);
                } else {
                    listener.onCategoriesLoaded(null);
                }
            }catch (Exception e){
                Log.debugWithThrowable("AttendeeApi", "Error retrieving attendee categories", e);
                listener.onCategoriesLoaded(null);
            }
        });
        request.schedule();
    }

    /**
     * Called when the request has been finished.
     * Can be overridden to handle specific success/failure conditions
     * @param success
     * @param listener
     */
    protected void notifyFinish(boolean success, OnFinishListener listener){
        if(listener != null){
            listener.onFinish(success);
        }
    }

    /**
     * Return the current attendee
     * @return
     */
    /**
     * The logged-in attendee's uuid (original serial), null when there is none.
     */
    public String getAttendeeUuid() {
        Attendee attendee = getAttendee();
        return attendee == null ? null : attendee.getOriginalSerial();
    }

    public Attendee getAttendee() {
        // Only an existing attendee is cached. A missing row keeps the cache null, so each call
        // queries again.
        if(cachedAttendee == null){
            long attendeeId = getInstance().getAttendeeId();
            cachedAttendee = new Attendee(attendeeId);

            if(!cachedAttendee.hasSerial()){
                cachedAttendee = null;
            }
        }

        return cachedAttendee;
    }

    /**
     * @param callback Status of the operation
     */
    public void showProfile(final OnFinishListener callback){
        Map<String, String> map = new HashMap<>(3);
        map.put("profile_visible", "1");

        // Update the profile
        updateProfile(map, null, success -> {
            // Always reset the auto sync status
            Sync.setAttendeeListOptOut(false);

            // Forward the success variable
            callback.onFinish(success);
        });
    }

    /**
     * Returns the serial of the current logged in user
     * @return
     */
    public long getAttendeeId() {
        return Sync.getUserId(syncKey);
    }

    /**
     * Hides the profile of the current user.
     * Creates an opt out status making sure the auto sync does not activate the user again
     * @param callback Status of operation
     */
    public void hideProfile(final OnFinishListener callback){
        Map<String, String> map = new HashMap<>(3);
        map.put("profile_visible", "0");

        // Update the profile
        updateProfile(map, null, success -> onProfileHiddenResult(callback, success));
    }

    /**
     * Returns the current authentication token
     *
     * @return
     */
    public String getAuthToken() {
        // Prefers the original serial and falls back to the attendee serial; may return null when
        // neither exists.
        String token = Sync.getOriginalSerial(syncKey);

        // Fall back to the serial of the current attendee
        if (token == null) {
            DataObject attendee = getAttendee();
            if (attendee != null) {
                token = attendee.getSerialString();
            }
        }

        return token;
    }

    /**
     * Loads the attendee a navigation link names: the attendee id is kept as the original serial
     * and the link's key is exchanged for a token by the refresh request; the listener gets the
     * result.
     */
    public void loadAttendee(String attendeeId, String attendeeKey, OnFinishListener listener) {
        Sync.setOriginalSerial(syncKey, attendeeId);
        saveTokens(null, attendeeKey, listener);
    }

    /**
     * Stores the given tokens in the Preference and refreshes them
     */
    public void saveTokens(String token, String refreshToken, OnFinishListener callback) {
        Preference preference = Sync.getCurrentPreference();
        preference.putString2("Sync_token", token);
        // Expiry is reset to 0 until the refresh below reports; a failed refresh clears all three
        // keys again.
        preference.putLong2("Sync_token_expires", (long)0);
        preference.putString2("Sync_refresh_token", refreshToken);

        // Do the request
        SyncRefreshTokenRequest.refreshToken((success, code) -> onTokenRefreshResult(
            callback,
            success,
            code
        ));
    }

    /**
     * Called when the request has been finished.
     * Can be overridden to handle specific success/failure conditions
     * @param success
     */
    protected void notifyTokenRefresh(boolean success, int code, OnFinishListener listener) {
        // The listener must be non-null here, unlike in notifyFinish().
        listener.onFinish(success);
    }

    /**
     * Create a listener that is notified when a social profile is fetched
     * @param activity We need to keep a Weak reference to the activity (in case it's killed by the OS)
     * @param successListener
     * @return
     */
    public OnSocialNetworkProfileListener createSocialProfileListener(
            Activity activity,
            final OnFinishListener successListener
    ){
        // The activity is held weakly so a pending callback doesn't keep it alive; clearSyncData
        // gets the application context.
        final Context appContext = activity.getApplicationContext();
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        return new OnSocialNetworkProfileListener() {
            // This method will be called when profile has been fetched
            @Override
            public void onProfileFetched(Map<String, String> map){
                // Notified when the profile has been updated
                OnFinishListener listener = success -> {
                    // On success, marks a stored profile before reporting true, so hasStoredSync()
                    // is true on the next activation.
                    if(success != null && success){
                        clearSyncData(appContext);
                        successListener.onFinish(true);
                    } else {
                        successListener.onFinish(success);
                    }
                };

                // Optionally add categories
                if(CONFIG.isAttendeeCategoryMandatory()){
                    fetchCategories(categories -> {
                        Activity currentAct = activityRef.get();
                        if(categories != null && currentAct != null){
                            showCategoryPicker(currentAct, categories, category -> updateProfile(map, category, listener));
                        }else {
                            successListener.onFinish(false);
                        }
                    });
                } else {
                    updateProfile(map, null, listener);
                }
            }

            @Override
            public void onError(String error) {
                successListener.onFinish(false);
            }
        };
    }

    /**
     * return true if the user is allowed to browse content without being synced/logged in
     * @return
     */
    public boolean canContinueWithoutSync() {
        return false;
    }

    /**
     * Return true if the user currently uses his non attendee status
     * @return
     */
    public boolean isGuest() {
        return Sync.isAttendeeListOptOut();
    }

    /**
     * Called to remove the images and link to pictures on external network
     * @param callback
     */
    public void clearPictures(OnFinishListener callback) {
        HashMap<String, String> changeSet = new HashMap<>();
        // Empty strings clear both picture fields on the server.
        changeSet.put("picture_url"    , "");
        changeSet.put("picture_big_url", "");
        updateProfile(changeSet, null, callback);
    }

    /**
     * Return true if the current user has permission to use the attendee list
     * @return
     */
    public boolean canListAttendees() {
        return Restrictions.getInstance().hasPermission(Restrictions.Permission.attendee_list) &&
                !Sync.isAttendeeListOptOut();
    }

    public void clearSyncData(Context context) {
        // Records a stored profile for syncKey, which hasStoredSync() then reports.
        Sync.markProfileExists(syncKey);
    }

    public boolean hasStoredSync(Context context) {
        return Sync.hasProfile(syncKey);
    }

    /**
     * @param imagePath  Absolute path to profile image
     * @param successListener Status of the operation
     */
    public void uploadProfileImage(final String imagePath, final OnFinishListener successListener){
        ProfileImageUploadRequestBuilder requestBuilder = new ProfileImageUploadRequestBuilder();
        requestBuilder.setImagePath(imagePath);
        requestBuilder.send(successListener);
    }

    /**
     * @param updateParams to persist on backend
     * @param listener To notify the call result
     */
    public void sendProfileUpdate(JSONObject updateParams, final OnFinishListener listener){
        Map<String, Object> apiParams = new HashMap<>(4);
        // The update is sent as a JSON string. Example: {"data":{"profile_visible":"1"}}.
        apiParams.put("updates", updateParams.toString());

        String externalToken = Product.getInstance().getExternalToken();

        // auth_token is added only when an external token is present and non-empty.
        if (Util.isNotEmpty(externalToken)) {
            apiParams.put("auth_token", externalToken);
        }

        // Create the request
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.profile_update);
        request.withParams(apiParams);

        // The request itself is passed through so applyProfileUpdate can compare the token it was
        // sent with.
        request.onJsonObject((success, ignore, data) -> onProfileUpdateResponse(
            listener,
            updateParams,
            success,
            ignore,
            data
        ));
        request.schedule();
    }

    /**
     * Start a login flow using a social profile sync
     */
    protected void startSocialProfileSync(
            Activity activity,
            final OnFinishListener successListener
    ) {
        // Empty fields send {"data":{}}, plus a category when one is mandatory.
        Map<String, String> fields = Collections.emptyMap();
        createSocialProfileListener(activity, successListener).onProfileFetched(fields);
    }

    /**
     * Observes the sync state of the attendee database
     */
    @SuppressLint("CheckResult")
    public void observeSyncState(final OnFinishListener listener) {
        // Listens to the attendee database sync state on the main thread, ignoring empty states.
        // Skipped calls the listener with null, completed with true, and an error or stream
        // failure with false. A state with several flags calls it more than once, and later states
        // call it again.
        FlowExtensionKt
            .toObservableOfOptional(
                Product.getInstance()
                    .getAppComponent(DatabaseComponent.class)
                    .createAttendeeDatabaseSyncUseCase()
                    .syncDatabase()
            )
            .filter(Optional::isPresent)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                (Optional<DatabaseUpdateUseCase.State> state) -> {
                    DatabaseUpdateUseCase.State data = state.get();
                    Log.info("AttendeeApi", "sync: " + data);
                    if(data.isSkipped()) {
                        listener.onFinish(null);
                    }

                    if(data.isCompleted()){
                        listener.onFinish(true);
                    }

                    if (data.getError() != null) {
                        listener.onFinish(false);
                    }
                },
                e -> listener.onFinish(false)
            );
    }

    protected void syncAllData(Activity activity) {
        // Does nothing without a stored token.
        if(!isLoggedIn()){
            return;
        }

        // FAVORITES - trigger auto sync of favorites
        FavoriteSyncApi.getInstance().sync(null);

        // NOTES - trigger auto sync of notes
        Product.getInstance().getAppComponent(NoteSyncApi.class).requestSync();

        // FEEDBACK - trigger auto sync of feedback
        Product.getInstance().createFeedbackSyncApi().sync(null);

        // SHARE SCHEDULE - trigger auto sync
        IShareScheduleSource shareScheduleSource = Product.getInstance().createShareScheduleSource();

        if(shareScheduleSource.isEnabled()) {
            // The refresh result is ignored.
            shareScheduleSource.refreshShareStatus((success, error) -> {});
        }

        // MEETINGS
        Product.getInstance().getAppComponent(MeetingsApi.class).syncMeetings();

        // GAMES
        GameApi.getInstance().refresh();

        observeSyncState(finished -> onSyncCompleted(finished));

        // Syncing social messages
        SocialMessageApi.getInstance().syncAll();

        // Posted once all syncs have been started, not after they finish.
        BusProvider.post(new OnAttendeeSyncAllData());
    }

    /**
     * Override to handle specific Account creation logic
     * @param fields Fields for subclasses to process
     * @param onActivationClick Method to call when all the fields have been processed
     */
    public void onCreateAccountFields(
        Collection<CreateAccountField> fields,
        OnFinishListener onActivationClick
    ) { }

    /**
     * Override to add prompt on android.
     * @return bool that dictates if a login prompt is needed or not after successful sync
     */
    public boolean requiresLoginPrompt() {
        return false;
    }

    /**
     * Does nothing by default and never calls back.
     */
    public void prepareLogin(Activity activity, OnFinishListener onAttendeeDbPrepared) { }

    /**
     * Posted when a sync of all the data of the current user has been started.
     */
    public static class OnAttendeeSyncAllData {
    }

    /**
     * When attendee badge has been activated.
     */
    public static class OnAttendeeBadgeActivated {
    }

    /**
     * When an attendee has logged in
     */
    public static class OnAttendeeLogin {
    }

    /**
     * When an attendee is pushed on logout
     */
    public static class OnAttendeeLogout {
        /**
         * Set only on the path without the default bool resource.
         */
        public boolean resetIntro;
        /**
         * Set only on the path with the default bool resource.
         */
        public boolean resetAccount;
    }

    /**
     * When attendee successfully edits their profile
     */
    public static class OnAttendeeProfileUpdated {
    }

    /**
     * When the attendee db is ready.
     */
    public static class OnAttendeeDbReady {
    }

    // Interface that is called when an Attendee Category has been selected
    private interface OnCategorySelectedListener {
        void onCategorySelected(AttendeeCategory category);
    }

    // Interface when categories have been loaded
    private interface OnGetCategoriesListener {
        void onCategoriesLoaded(List<AttendeeCategory> categories);
    }

    /**
     * Helper interface that is called when an Attendee has logged in/synced (to our server) successfully
     */
    public interface OnAttendeeActivatedListener {
        void onUnknown();
        void onDenied();
        /**
         * Receives autoSync from notifyActivation(): true only after the social login path.
         */
        void onActivated(boolean authenticated);
    }

    /**
     * Used to associate a social network with an account
     */
    public void linkNetwork(Activity activity, SocialNetwork network, OnFinishListener callback) {

    }

    /**
     * When a user logins in with a Social network
     */
    public void loginWithNetwork(Activity activity, SocialNetwork network, OnFinishListener callback) {

    }

    /**
     * Clears credentials necessary to login
     */
    public void clearCredentials() {

    }
}
