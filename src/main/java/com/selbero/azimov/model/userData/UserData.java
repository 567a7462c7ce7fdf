package com.selbero.azimov.model.userData;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Database of user-generated data.
 */
public final class UserData {

	private static UserData instance;
	/**
	 * Guards only the password setup; getInstance and getDatabase use their own monitors.
	 */
	private static final Object lock = new Object();

	//Preference key for the database password.
	private static final String PREF_DB_PASS_NEW = "com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW";

	//Database helpers.
	private UserDatabaseHelper helper;
	/**
	 * The same file name is used for the helper and for deletion, so both must stay in step.
	 */
	private static final String user_data_crypt_db = "user_data_crypt.db";

	//Preferences object.
	private final Preference preferences;

	//The sqlite database password does not change, no need to do IO all the time
	private static volatile String dbPassword;

	/**
	 * For automatic creation.
	 */
	private UserData() {
		//This has to be called once for sqlcipher
		SQLiteDatabase.loadLibs(Controller.getAppContext());

		Product p = Product.getInstance();
		SecureStorage secureStorage = p.getAppComponent(SecureStorage.class);
		preferences = secureStorage.getGlobalPreference();
	}

	/**
	 * Close database helper, don't set to NULL
	 */
	private void closeHelper() {
		SQLiteOpenHelper openHelper = helper;
		if (openHelper != null) {
			openHelper.close();
		}
	}

	/**
	 * Opens the user database (creating it if needed) and reads its password into memory.
	 */
	public static void load() {
		ensurePassword();
	}

	/**
	 * Called to ensure the database password is set in memory
	 */
	public static void ensurePassword() {
		synchronized (lock) {
			// The password is cached after the first read, so later calls skip preference IO.
			if (Util.isNotEmpty(dbPassword)) {
				return;
            }

			Preference pref = UserData.getInstance().preferences;

			String pass = pref.getString2(PREF_DB_PASS_NEW, null);

			// If no password is found, delete old DB file to make way for new one with password
			if (TextUtils.isEmpty(pass)) {
				// Without a stored password an existing file cannot be opened, so it is removed
				// and the helper creates a new one.
				File file = Controller.getAppContext().getDatabasePath(user_data_crypt_db);
				if (file != null) {
					//noinspection ResultOfMethodCallIgnored
					file.delete();
				}
			}

			//Generate a new key and save it if not already saved for this user.
			if (TextUtils.isEmpty(pass)) {
				// A random UUID string is the passphrase. It is stored before first use so later
				// launches can open the file.
				pass = UUID.randomUUID().toString();
				pref.putString2(PREF_DB_PASS_NEW, pass);
			}

			dbPassword = pass;
		}
	}

	/**
	 * Get the singleton.
	 */
	public static synchronized UserData getInstance() {

		if (instance == null) {
			instance = new UserData();
			// The helper is opened at creation; getDatabase uses it without a null check.
			instance.openHelper();
		}

		return instance;
	}

	/**
	 * Open the SQLite helper objects.
	 */
	private void openHelper() {

		//Ensure we don't have one open
		closeHelper();

		//Create helper
		helper = new UserDatabaseHelper(user_data_crypt_db);
	}

	/**
	 * Returns TRUE indicating whether the table tableName exists in this database.
	 *
	 * Not synchronized for performance. The result is cached.
	 */
	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		//From cache or look in db?
		String key = "tableExists_" + tableName;
		PrefsCache cache = PrefsCache.getInstance();
		// Once stored, the cached answer is returned without querying, including a cached false.
		if (!cache.contains(key)) {
			//Init
			boolean exists = false;

			//Do the query
			String query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
			Cursor cursor = db.rawQuery(query, new String[]{tableName});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
				cursor.close();
			}

			//Save cache report
			cache.putBoolean(key, exists);

			return exists;
		} else {
			//From cache
			return cache.getBoolean(key, false);
		}
	}

	/**
	 * Create or upgrade a table in the database.
	 */
	public void createTable(UserSqlTable def) {
		//Ensure we have opened the helper
		if (helper == null) {
			helper = new UserDatabaseHelper(user_data_crypt_db);
		}

		//Create for normal db
		helper.createOrUpgradeTable(getDatabase(), def);
	}

	/**
	 * Deletes the database and its password and drops the singleton.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public void reset() {

		//Remove the password and the database file
		File databaseFile = Controller.getAppContext().getDatabasePath(user_data_crypt_db);
		if (databaseFile != null) {
			// The password is removed with the file, so the next ensurePassword creates a new key
			// for the new file.
			preferences.remove2(PREF_DB_PASS_NEW);
			databaseFile.delete();
		}

		//Clear the in-memory state
		closeHelper();
		// The next getInstance builds a new singleton. This object keeps working through its own
		// fields.
		instance = null;
		dbPassword = null;
	}

	/**
	 * Get the database object. (Must be kept open, don't close.)
	 */
	public synchronized SQLiteDatabase getDatabase() {

		ensurePassword();

		try {
			// A SQLiteException here is taken as a wrong password: the database is deleted and
			// recreated empty, so all user data is lost.
			SQLiteDatabase db = helper.getWritableDatabase(dbPassword);
			return db;
		} catch (SQLiteException e) {
			//Password could no longer be correct.
			reset();

			//Keep this object as the singleton so no second helper is opened
			synchronized (UserData.class) {
				if (instance == null) {
					instance = this;
				}
			}

			//Re-open
			ensurePassword();
			// This object reopens its own helper. A second failure is not caught and propagates.
			openHelper();

			return helper.getWritableDatabase(dbPassword);
		}
	}

}
