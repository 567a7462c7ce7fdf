package com.selbero.azimov.model.userData;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base class for all user data items.
 */
public abstract class UserDataBase extends DataObject {

	/**
	 * Protected constructor.
	 */
	protected UserDataBase() {
	}

	/**
	 * User data items have nothing to load.
	 */
	@Override
	protected void load() {

	}

    public static SQLiteDatabase getUserDatabase() {
        return UserData.getInstance().getDatabase();
    }

    /**
     * The database synced data (e.g. favorites) is written to: the user database.
     */
    public static SQLiteDatabase getSyncDatabase() {
        return getUserDatabase();
    }

    /**
     * Get a value for field data in db.
     */
    @Override
    public String getDataValueOrDefault(String column, String defaultIfNull) {
        // Looks up the row whose _id equals getSerial() in getTableName(), so subclasses must
        // override the table name.
        return new SqliteDB(UserDataBase.getUserDatabase()).queryStringOr(getTableName(), column, " _id = ?", new String[]{String.valueOf(getSerial())}, null, null, null, defaultIfNull);
    }

    /**
     * By default returns null, override in user data items.
     */
    @Override
    public String getTableName() {
        // Subclasses that read values must return their table.
        return null;
    }
}
