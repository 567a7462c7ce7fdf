/*
 * Keeps the single signed-in user in memory and mirrors it to several preference stores and the
 * encrypted attendee database. Login and the update methods replace the cached User under the
 * object lock and then write prefs, the database and roles. Startup rebuilds the user from prefs
 * on a background executor. When the database is unavailable or a write fails, the profile is
 * parked in pendingProfile. A later profile-updated bus event retries that write, or else rebuilds
 * the profile from the stored attendee. The Helper and the package-private constructor let tests
 * replace storage, threads and database access.
 */
package com.pritelor.core.user;

import android.content.ContentValues;

import com.pritelor.core.AppComponent;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.data.Database;
import com.pritelor.database.domain.DatabaseAccessUseCase;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Stores and retrieves user info.
 */
public class UserManager implements AppComponent {

    private static final String TAG = "UserManager";

    /**
     * Holds the pending role-update subscriptions so reset can cancel them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Helper helper;
    private final ExecutorService executor;
    /**
     * Resolved on each profile save rather than at construction, so the database component only
     * has to exist by the time a profile is written.
     */
    private final Provider<DatabaseAccessUseCase> databaseProvider;

    /**
     * Created lazily by the load and role-update paths, and replaced on logout.
     */
    private RoleStore roleStore;
    private User user;

    // profile waiting to be written once the db is available
    private volatile Profile pendingProfile;

    public UserManager() {
        // The default wiring uses the shared thread-pool executor and looks up the attendee
        // database use case through the app component registry each time it is asked.
        this(
            new Helper(),
            ThreadManager.getInstance().getExecutor(),
                () -> {
                    DatabaseComponent component = Product.getInstance().getAppComponent(DatabaseComponent.class);
                    return component.createAttendeeDatabaseAccessUseCase();
                }
        );
    }

    UserManager(Helper helper, ExecutorService executor, Provider<DatabaseAccessUseCase> databaseProvider) {
        this.helper = helper;
        this.executor = executor;
        this.databaseProvider = databaseProvider;
    }

    private void loadUserInBackground() {
        // Runs off the caller's thread because loading blocks on the role store query.
        executor.submit(this::loadUserFromPrefs);
    }

    /**
     * Clears only the stored credentials that belong to this exact account. If prefs now hold a
     * different user's credentials, they are left alone. For Eventbase the stored long is compared
     * as text; a missing id reads as -1, i.e. "-1", which never matches a real id.
     */
    private void removeAccountPrefs(String appVersion, Account account) {
        if (account instanceof EventbaseAccount) {
            Preference syncPrefs = helper.getSyncPrefs(appVersion);
            String userId = String.valueOf(syncPrefs.getLong2("Sync_user_id", -1L));
            if (userId.equals(account.getUserId())) {
                syncPrefs.remove2("Sync_user_id");
                syncPrefs.remove2("Sync_token");
                syncPrefs.remove2("Sync_token_expires");
                syncPrefs.remove2("Sync_refresh_token");
            }
        } else if (account instanceof ExternalAccount) {
            Preference externalPrefs = helper.getExternalPrefs();
            String externalUserId = externalPrefs.getString2("external_user_id", "");
            if (account.getUserId().equals(externalUserId)) {
                externalPrefs.remove2("external_provider_id");
                externalPrefs.remove2("external_token");
                externalPrefs.remove2("external_token_expires");
                externalPrefs.remove2("external_refresh_token");
                externalPrefs.remove2("external_user_id");
            }
        } else if (account instanceof SocialNetworkAccount) {
            Preference globalPrefs = helper.getGlobalPrefs();

            // Social accounts are keyed as provider, ":::", user id; provider "fb" and user "42"
            // give "fb:::42".
            String id = account.getProvider() + ":::" + account.getUserId();
            String currentSocialId = globalPrefs.getString2("Sync_social_network_id", "");
            if (id.equals(currentSocialId)) {
                globalPrefs.remove2("Sync_social_network_id");
                globalPrefs.remove2("Sync_social_network_provider_id");
                globalPrefs.remove2("Sync_social_network_user_id");
                globalPrefs.remove2("Sync_social_network_network_token");
                globalPrefs.remove2("Sync_social_network_refresh_token");
                globalPrefs.remove2("Sync_social_network_token_expires");
            }
        }
    }

    /**
     * Gets the current user
     *
     * @return the user
     */
    private synchronized User getUser() {
        return user;
    }

    /**
     * Loads the user, its profile and its accounts from the stored preferences.
     */
    private void loadUserFromPrefs() {
        if (roleStore == null) {
            roleStore = helper.createRoleStore();
        }
        // A failing role query yields an empty list instead of aborting the load.
        List<Role> roles = roleStore.getAllRoles().toList().onErrorReturnItem(new ArrayList<>()).blockingGet();

        String appId = helper.getAppId();

        // Get the user id from Sync
        Preference syncPrefs = helper.getSyncPrefs(appId);
        long userId = syncPrefs.getLong2("Sync_user_id", -1L);
        // With no stored Sync user id there is no signed-in user, so the cached user stays as it
        // was, null on a fresh start.
        if (-1 == userId) {
            return;
        }

        //get the profile
        Preference prefs = helper.getProfilePrefs();
        String firstName = prefs.getString2("external_user_first_name", "");
        String lastName = prefs.getString2("external_user_last_name", "");
        String name = prefs.getString2("external_user_profile_name", "");
        String picture = prefs.getString2("external_user_picture_url", "");
        String pictureBig = prefs.getString2("external_user_picture_big_url", "");
        String email = prefs.getString2("external_user_profile_email", "");
        Boolean active = prefs.getBoolean2("external_user_profile_active", true);
        // Missing profile prefs default to empty strings, active true and display type "a".
        String detailsDisplayType = prefs.getString2("external_user_profile_display_type", "a");

        EventbaseProfile profile = new EventbaseProfile(firstName, lastName, name, picture, pictureBig, email, active, detailsDisplayType);

        //fill in the accounts
        Set<Account> accounts = new HashSet<>();

        String syncToken = syncPrefs.getString2("Sync_token", "");
        String syncRefreshToken = syncPrefs.getString2("Sync_refresh_token", "");
        long syncExpires = syncPrefs.getLong2("Sync_token_expires", 0L);
        // An Eventbase account is always added once a user id exists, even if its token prefs are
        // empty.
        EventbaseAccount ebAcct = new EventbaseAccount(userId, syncToken, syncRefreshToken, syncExpires);
        accounts.add(ebAcct);

        // Other external account
        Preference externalPrefs = helper.getExternalPrefs();
        String providerId = externalPrefs.getString2("external_provider_id", "");
        String externalUserId = externalPrefs.getString2("external_user_id", "");
        // The external account is restored only when both provider and user id are non-empty.
        if (Util.isNotEmpty(providerId) && Util.isNotEmpty(externalUserId)) {
            String token = externalPrefs.getString2("external_token", "");
            long expires = externalPrefs.getLong2("external_token_expires", 0L);
            String refreshToken = externalPrefs.getString2("external_refresh_token", "");
            ExternalAccount externalAccount = new ExternalAccount(providerId, externalUserId, token, refreshToken, expires);
            accounts.add(externalAccount);
        }

        //the social network account
        Preference globalPrefs = helper.getGlobalPrefs();
        String socialNetworkId = globalPrefs.getString2("Sync_social_network_id", "");
        if (Util.isNotEmpty(socialNetworkId) && socialNetworkId.contains(":::")) {
            String[] parts = socialNetworkId.split(":::");
            // The id must split into exactly two pieces. "fb:::42" gives ["fb","42"], while
            // "a:::b:::c" (three pieces) and "fb:::" (trailing empty piece dropped, one piece) are
            // skipped. The pieces serve only as defaults when the separate provider and user id
            // prefs are absent.
            if (parts.length == 2) {
                String socialProviderId = globalPrefs.getString2("Sync_social_network_provider_id", parts[0]);
                String socialNetworkUserId = globalPrefs.getString2("Sync_social_network_user_id", parts[1]);
                String socialNetworkToken = globalPrefs.getString2("Sync_social_network_network_token", null);
                String socialNetworkRefreshToken = globalPrefs.getString2("Sync_social_network_refresh_token", null);
                long socialTokenExpires = globalPrefs.getLong2("Sync_social_network_token_expires", 0L);
                SocialNetworkAccount socialNetworkAccount = new SocialNetworkAccount(socialProviderId, socialNetworkUserId,
                    socialNetworkToken, socialNetworkRefreshToken, socialTokenExpires);
                accounts.add(socialNetworkAccount);
            }
        }

        setUser(new User(userId, profile, roles, accounts));

    }

    /**
     * Refresh the profile from the stored attendee.
     */
    private void refreshProfileFromAttendee() {
        // Uses the user and pending profile as they stood when the task ran; both may change on
        // other threads while it works.
        User user = getUser();
        if (user == null || -1 == user.getId()) {
            return;
        }

        Profile pendingProfile = null;
        // Takes and clears the pending profile atomically, so only one refresh retries it.
        synchronized (this) {
            if (this.pendingProfile != null) {
                pendingProfile = this.pendingProfile;
                this.pendingProfile = null;
            }
        }

        //if there is a pending profile equal to the user's profile,
        //save it to the db.
        if (pendingProfile != null && pendingProfile.equals(user.getProfile())) {
            saveProfileToDb(user.getId(), pendingProfile);
            return;
        }

        Attendee attendee = new Attendee(user.getId());
        if (attendee.hasSerial()) {
            String profileFirstName = attendee.getFirstName();
            String profileLastName = attendee.getLastName();
            String profileName = attendee.name();

            String profilePicture = attendee.getBasePictureUrl();
            String profilePictureBig = attendee.getPictureBigUrl();

            //has email
            String hasEmail = attendee.getDataExtension("has_email");
            // The stored email is used only when has_email is "1"; otherwise the profile email is
            // empty.
            String profileEmail = "1".equals(hasEmail) ? attendee.getDataExtension("email") : "";

            int activeValue = attendee.getIntegerData("active", 0);
            // Only an integer 1 counts as active; a missing value defaults to 0, i.e. inactive.
            boolean isActive = 1 == activeValue;
            String profileDetailsDisplayType = attendee.getDetailsDisplayType();

            EventbaseProfile profile = new EventbaseProfile(profileFirstName, profileLastName, profileName, profilePicture, profilePictureBig, profileEmail, isActive,
                profileDetailsDisplayType);

            //save this to sync
            saveProfilePrefs(profile);

            //also update the user object
            synchronized (this) {
                // Replaces the cached user only if the same user is still signed in, so a logout
                // or another login during the refresh is not overwritten.
                if (this.user != null && this.user.getId() == user.getId()) {
                    UserDefaults defaults = new UserDefaults().load(this.user);
                    this.user = new User(user.getId(), profile, defaults.roles, defaults.accounts);
                }
            }
        }
    }

    /**
     * Save this account to prefs. For an eventbase account this also updates the user id.
     */
    private void saveAccountPrefs(String appVersion, Account account) {
        if (account instanceof EventbaseAccount) {
            // A non-numeric id is stored as -1, which the loader treats as no signed-in user.
            Long id = MathUtil.parseLongOrDefault(account.getUserId(), -1L);
            if (id == null) {
                id = -1L;
            }
            Preference syncPrefs = helper.getSyncPrefs(appVersion);
            syncPrefs.putLong2("Sync_user_id", id);
            syncPrefs.putString2("Sync_token", account.getToken());
            syncPrefs.putLong2("Sync_token_expires", account.getExpires());
            syncPrefs.putString2("Sync_refresh_token", account.getRefreshToken());
        } else if (account instanceof ExternalAccount) {
            Preference externalPrefs = helper.getExternalPrefs();
            externalPrefs.putString2("external_provider_id", account.getProvider());
            externalPrefs.putString2("external_token", account.getToken());
            externalPrefs.putLong2("external_token_expires", account.getExpires());
            externalPrefs.putString2("external_refresh_token", account.getRefreshToken());
            externalPrefs.putString2("external_user_id", account.getUserId());
        } else if (account instanceof SocialNetworkAccount) {
            // Uses the same combined key format that removeAccountPrefs and the loader compare
            // against.
            String socialId = account.getProvider() + ":::" + account.getUserId();

            Preference globalPrefs = helper.getGlobalPrefs();
            globalPrefs.putString2("Sync_social_network_id", socialId);
            globalPrefs.putString2("Sync_social_network_provider_id", account.getProvider());
            globalPrefs.putString2("Sync_social_network_user_id", account.getUserId());
            globalPrefs.putString2("Sync_social_network_network_token", account.getToken());
            globalPrefs.putString2("Sync_social_network_refresh_token", account.getRefreshToken());
            globalPrefs.putLong2("Sync_social_network_token_expires", account.getExpires());
        }
    }

    /**
     * Save profile info to Sync.
     */
    private void saveProfilePrefs(final Profile profile) {
        // Each field below is written only when non-null, so a partial profile keeps the values
        // already stored. An empty email is still written and sets has_email to "0".
        if (profile == null) {
            return;
        }

        final String pictureUrl = profile.getPictureUrl();
        final String pictureBigUrl = profile.getPictureBigUrl();
        final String email = profile.getEmail();

        final String firstName = profile.getFirstName();
        final String lastName = profile.getLastName();
        final String name = profile.getDisplayName();
        final Boolean active = profile.getActive();
        final String detailsDisplayType = profile.getDisplayType();

        Preference prefs = helper.getProfilePrefs();
        if (null != pictureUrl) {
            prefs.putString2("external_user_picture_url", pictureUrl);
            //save to data extensions
            Sync.setUserDataField("picture_url", pictureUrl);
        }
        if (null != pictureBigUrl) {
            prefs.putString2("external_user_picture_big_url", pictureBigUrl);
            //save to data extensions
            Sync.setUserDataField("picture_big_url", pictureBigUrl);
        }
        if (null != email) {
            prefs.putString2("external_user_profile_email", email);
            //store whether an email exists, and the email itself
            Sync.setUserDataField("has_email", Util.isNotEmpty(email) ? "1" : "0");
            Sync.setUserDataField("email", email);
        }

        //save the other stuff as well
        if (firstName != null) {
            prefs.putString2("external_user_first_name", firstName);
            Sync.setUserDataField("first_name", firstName);
        }
        if (lastName != null) {
            prefs.putString2("external_user_last_name", lastName);
            Sync.setUserDataField("last_name", lastName);
        }
        if (name != null) {
            // Display name, active flag and display type go only to prefs, not to the Sync user
            // data fields.
            prefs.putString2("external_user_profile_name", name);
        }
        if (active != null) {
            prefs.putBoolean2("external_user_profile_active", active);
        }
        if (detailsDisplayType != null) {
            prefs.putString2("external_user_profile_display_type", detailsDisplayType);
        }
    }

    private void saveProfileToDb(final long currentUserId, final Profile profile) {
        // The database and its lock must both be available. If either is missing, the profile
        // waits in pendingProfile for the next refresh.
        Database db = databaseProvider.get().getCurrentDatabase();
        if (db == null) {
            pendingProfile = profile;
            return;
        }

        Object lock = db.getLock();
        if (!(lock instanceof SQLiteDatabase)) {
            pendingProfile = profile;
            return;
        }

        SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) lock;
        boolean success;

        //we don't need to save the profile
        pendingProfile = null;

        try {
            // Groups the data-extension rows and the attendee row so a failure commits none of
            // them.
            sqLiteDatabase.beginTransaction();

            insertDataExtension(sqLiteDatabase, currentUserId, "first_name", profile.getFirstName());
            insertDataExtension(sqLiteDatabase, currentUserId, "last_name", profile.getLastName());
            insertDataExtension(sqLiteDatabase, currentUserId, "picture_url", profile.getPictureUrl());
            insertDataExtension(sqLiteDatabase, currentUserId, "picture_big_url", profile.getPictureBigUrl());
            insertDataExtension(sqLiteDatabase, currentUserId, "has_email",
                Util.isNotEmpty(profile.getEmail()) ? "1" : "0");
            insertDataExtension(sqLiteDatabase, currentUserId, "email", profile.getEmail());

            //also store extended data
            Map<String, String> extendedData = profile.getExtraData();
            if (extendedData != null) {
                for (Map.Entry<String, String> entry : extendedData.entrySet()) {
                    // Extra data is written as further data-extension rows; a key equal to one of
                    // the fixed keys above replaces that row, because of CONFLICT_REPLACE.
                    insertDataExtension(sqLiteDatabase, currentUserId, entry.getKey(), entry.getValue());
                }
            }

            //persist the new columns
            ContentValues values = new ContentValues();
            values.put("first_name", profile.getFirstName());
            values.put("last_name", profile.getLastName());
            values.put("picture_url", profile.getPictureUrl());
            values.put("active", profile.getActive());
            values.put("details_display_type", profile.getDisplayType());

            Attendee attendee = new Attendee(currentUserId);
            // Updates the attendee row when one already exists for this serial, and otherwise
            // inserts one with the serial set.
            if (attendee.hasSerial()) {
                sqLiteDatabase.update("attendee", values, "serial=?",
                    new String[]{String.valueOf(currentUserId)});
            } else {
                values.put("serial", currentUserId);
                sqLiteDatabase.insert("attendee", null, values);
            }
            sqLiteDatabase.setTransactionSuccessful();
            success = true;
        } catch (SQLiteException ex) {
            Log.verbose(TAG, "Error updating profile in db: " + ex.getMessage());
            pendingProfile = profile;
            success = false;
        } finally {
            // Ends the transaction on every path; it commits only if setTransactionSuccessful was
            // reached.
            sqLiteDatabase.endTransaction();
        }

        if (success) {
            // The event is posted only after a committed write. This manager receives it too and
            // schedules a refresh from the attendee.
            BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
        }
    }

    /**
     * Store the user's role information to the db.
     *
     * @param userId  the user ID
     * @param version the app version
     * @param roles   the roles to save
     */
    private void updateRoles(long userId, String version, List<Role> roles) {
        if (roleStore == null) {
            roleStore = helper.createRoleStore();
        }

        // Roles are written on the io scheduler. On success a BadgeUpdate is posted; on failure
        // the message is only logged, and the in-memory roles are not rolled back.
        RolesUseCase storer = new RolesUseCase(roleStore, helper.getPushTagService());
        disposables.add(storer.updateRoles(userId, roles)
            .ignoreElements()
            .subscribeOn(Schedulers.io())
            .subscribe(() -> BusProvider.post(new BadgeUpdate()), throwable -> Log.verbose(TAG, throwable.getMessage())));
    }

    /**
     * Set the user.
     *
     * @param userInfo the user to set
     */
    private synchronized void setUser(User userInfo) {
        user = userInfo;
    }

    private void refreshProfileAsync() {
        executor.submit(this::refreshProfileFromAttendee);
    }

    private void insertDataExtension(SQLiteDatabase database, long attendeeSerial, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("serial_ref", attendeeSerial);
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE makes repeated saves overwrite the existing row for a key instead of
        // failing.
        database.insertWithOnConflict("data_extensions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public User getCurrentUser() {
        return getUser();
    }

    public User getUserById(long id) {
        User user = getUser();
        // Returns the cached user only when its id matches, e.g. a cached user 42 and id 7 gives
        // null.
        return user != null && user.getId() == id ? user : null;
    }

    /**
     * Merges an update profile with the original, not losing any data.
     * @param original the profile to update
     * @param update   the values to apply; null values are skipped
     * @return the original profile
     */
    public Profile mergeProfile(Profile original, Profile update) {
        // Mutates and returns the original instance instead of building a new profile. Null fields
        // in update are skipped. Extra data is replaced as a whole map, not merged key by key.
        // Nothing is persisted here; callers must pass the result to setProfile.
        if (original.equals(update)) {
            return original;
        }

        String firstName = update.getFirstName();
        String lastName = update.getLastName();
        String name = update.getDisplayName();
        String picture = update.getPictureUrl();
        String pictureBig = update.getPictureBigUrl();
        String email = update.getEmail();
        Map<String, String> extra = update.getExtraData();
        Boolean active = update.getActive();
        String displayType = update.getDisplayType();

        if (null != firstName) {
            original.setFirstName(firstName);
        }
        if (null != lastName) {
            original.setLastName(lastName);
        }
        if (null != name) {
            original.setDisplayName(name);
        }
        if (null != picture) {
            original.setPictureUrl(picture);
        }
        if (null != pictureBig) {
            original.setPictureBigUrl(pictureBig);
        }
        if (null != email) {
            original.setEmail(email);
        }
        if (null != extra) {
            original.setExtraData(extra);
        }
        if (null != active) {
            original.setActive(active);
        }
        if (null != displayType) {
            original.setDisplayType(displayType);
        }

        return original;
    }

    /**
     * Reset all user info.
     */
    public synchronized void reset() {
        // Clearing the disposables cancels any role write still in flight for the previous user.
        user = null;
        pendingProfile = null;
        disposables.clear();
    }

    /**
     * Removes an account.
     *
     * @param accountToRemove  the account to remove
     * @param appVersionTag    the app version tag
     */
    public synchronized void removeAccount(long userId, String appVersionTag, Account accountToRemove) {
        // Equality is by class and provider, so this drops whichever stored account shares the
        // provider of accountToRemove, even if its token differs.
        UserDefaults defaults = new UserDefaults().load(user);

        Set<Account> accounts = defaults.accounts;
        accounts.remove(accountToRemove);

        this.user = new User(userId, defaults.profile, defaults.roles, accounts);
        removeAccountPrefs(appVersionTag, accountToRemove);
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {
        // A logout discards any deferred profile write and starts a new role store for the next
        // user.
        pendingProfile = null;
        this.roleStore = helper.createRoleStore();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated event) {
        refreshProfileAsync();
    }

    public void initialize() {
        // Starts the background load before registering for bus events, so a profile-updated event
        // may arrive before the user is loaded; the refresh then returns early.
        loadUserInBackground();
        BusProvider.register(this);
    }

    /**
     * Updates the current profile.
     *
     * @param currentUserId The profile is being updated for this user id.
     * @param profile       the profile
     */
    public synchronized void setProfile(long currentUserId, Profile profile) {
        if (profile == null) {
            return;
        }

        // The profile is replaced outright, not merged; use mergeProfile first to keep fields. If
        // no user is cached, the new user gets empty roles and accounts.
        UserDefaults defaults = new UserDefaults().load(user);
        this.user = new User(currentUserId, profile, defaults.roles, defaults.accounts);
        saveProfilePrefs(profile);
        saveProfileToDb(currentUserId, profile);
    }

    /**
     * Starts a session for the current user
     *
     * @param version  the app version
     * @param profile  the profile
     * @param roles    the user's roles
     * @param accounts the accounts
     */
    public synchronized void login(long userSerial, String version, Profile profile, List<Role> roles, List<Account> accounts) {
        // Copying into a HashSet collapses accounts that share class and provider, keeping the
        // first in list order.
        user = new User(userSerial, profile, roles, new HashSet<>(accounts));
        saveProfilePrefs(profile);
        saveProfileToDb(userSerial, profile);

        updateRoles(userSerial, version, roles);
        for (Account account : accounts) {
            saveAccountPrefs(version, account);
        }
    }

    /**
     * Adds the given accounts, replacing any existing account of the same provider
     *
     * @param accounts the accounts
     * @param version  the app version
     */
    public synchronized void updateAccounts(long userId, String version, Collection<Account> accounts) {
        UserDefaults defaults = new UserDefaults().load(user);

        Set<Account> allAccounts = defaults.accounts;
        // removeAll is needed because HashSet.addAll ignores an element equal to one already held.
        // An old Eventbase account with token "a" would survive an update carrying token "b";
        // removing first lets the new one replace it.
        allAccounts.removeAll(accounts);
        allAccounts.addAll(accounts);

        this.user = new User(userId, defaults.profile, defaults.roles, allAccounts);

        // Rewrites prefs for every account the user holds, not only the ones passed in.
        for (Account account : allAccounts) {
            saveAccountPrefs(version, account);
        }
    }

    /**
     * Update roles for the user
     *
     * @param userId  the user ID of the current user
     * @param version the app version
     * @param roles   the user's roles
     */
    public synchronized void updateUserRoles(long userId, String version, List<Role> roles) {
        // Starts the asynchronous role write before updating the cached user, which gets the new
        // list at once.
        updateRoles(userId, version, roles);

        UserDefaults defaults = new UserDefaults().load(user);
        this.user = new User(userId, defaults.profile, roles, defaults.accounts);
    }

    /**
     * Snapshot of the current user's parts. When no user is cached it supplies a null profile,
     * empty roles and empty accounts, so the update methods can build a user before any login.
     */
    private static class UserDefaults {
        private Profile profile = null;
        private List<Role> roles = new ArrayList<>();
        private Set<Account> accounts = new HashSet<>();

        UserDefaults load(User user) {
            if (user != null) {
                profile = user.getProfile();
                roles = user.getRoles();
                accounts = user.getAccounts();
            }

            return this;
        }
    }

    /**
     * Groups every static and singleton lookup so tests can supply a replacement through the
     * package-private constructor.
     */
    static class Helper {

        RoleStore createRoleStore() {
            final UserData userData = UserData.getInstance();
            userData.createTable(new RoleTable());
            SQLiteDatabase db = userData.getDatabase();
            return new DefaultRoleStore(db);
        }

        String getAppId() {
            String id = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getAppCode();
            // A missing app code becomes "", which selects the Sync preferences under an empty
            // key.
            return id == null ? "" : id;
        }

        Preference getSyncPrefs(String version) {
            return Sync.getPreferences(version);
        }

        /**
         * External credentials and profile fields both live in the active Sync preference store.
         */
        Preference getExternalPrefs() {
            return Sync.getActivePreference();
        }

        Preference getProfilePrefs() {
            return Sync.getActivePreference();
        }

        PushTagService getPushTagService() {
            return Product.getInstance().getAppComponent(PushAppComponent.class).getTagService();
        }

        Preference getGlobalPrefs() {
            return PrefsGlobal.getInstance();
        }
    }
}
