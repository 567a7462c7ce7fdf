/*
 * Tracks when aux attendee data was last synced for one attendee serial, using the
 * attendee_sync_time table of the user-data database. The constructor reads any existing row,
 * isSyncCurrent compares the stored time with the configured lifetime, and saveSyncTime writes the
 * current time back.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.userData.UserData;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeSyncTime {

	private int syncTimeColumn;
	private int idColumn;

	private int id;
	private String serialRef;
	private long syncTime;

	public AttendeeSyncTime(final String aAttendeeSerial) {
		super();

		syncTimeColumn = 0;
		idColumn = 1;

		id = -1;
		serialRef = "-1";
		syncTime = -1;

		// The serial "-1" means no attendee: no lookup runs and syncTime stays -1.
		if (!"-1".equals(aAttendeeSerial)) {

			serialRef = aAttendeeSerial;

			Cursor cursor = getDatabase().query(
					"attendee_sync_time",
					new String[] {
						"sync_time",
						"id"
					},
					"serial_ref = ?",
					new String[] {
						this.serialRef
					},
					null,
					null,
					null);

			if (cursor.moveToNext()) {
				syncTime = cursor.getLong(syncTimeColumn);
				id = cursor.getInt(idColumn);
			}

			cursor.close();
		}
	}

	private SQLiteDatabase getDatabase() {
		return UserData.getInstance().getDatabase();
	}

	public boolean isSyncCurrent() {
		final long lifetime = CONFIG.getAuxAttendeesLifetime();
		// The sync is current while the saved time plus the lifetime is still ahead of now; saved
		// at 1,000,000 ms with a lifetime of 60,000 it stays current until 1,060,000. saveSyncTime
		// does not change the in-memory syncTime.
		return syncTime + lifetime > System.currentTimeMillis();
	}

	public void saveSyncTime() {
		final ContentValues values = new ContentValues();
		values.put("sync_time", System.currentTimeMillis());
		// Passing the known id lets CONFLICT_REPLACE overwrite that row; with id -1 the id is left
		// out for the database to assign.
		if (id > -1) {
			values.put("id", id);
		}
		values.put("serial_ref", serialRef);
		getDatabase().insertWithOnConflict(
				"attendee_sync_time",
				null,
				values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
