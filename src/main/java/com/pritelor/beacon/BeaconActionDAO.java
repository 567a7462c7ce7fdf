/*
 * Reads every row of the beacon_action table into an in-memory map keyed by serial, turning stored
 * seconds into milliseconds, integer flags into booleans and the dwell, departure and arrival
 * columns into one trigger type. load replaces the map's contents and getAction serves lookups
 * from it; the ConcurrentHashMap lets lookups run while a load is in progress.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Class to handle beacon action triggers
 */
public class BeaconActionDAO {

    private final Map<String, BeaconAction> actions = new ConcurrentHashMap<>();
    private static String tableName = "beacon_action";

    @NonNull
    private String[] getColumns() {
        // Order matters: load reads each value by its position in this array, so inserting or
        // moving a column shifts every index after it.
        return new String[]{
                "serial",
                "message",
                "deep_link_url",
                "trigger_time_start",
                "trigger_time_stop",
                "on_departure",
                "on_arrival",
                "linger_seconds",
                "fallback_deep_link_url",
                "fallback_message",
                "background_mode",
                "in_range",
                "track_footfall",
                SqliteDB.selectFieldOrAlias(
                        tableName,
                        "trigger_frequency",
                        "0",
                        "trigger_frequency"
                ),
                "trigger_min_rssi",
                "trigger_max_rssi",
                "description",
        };
    }

    /**
     * Get action by serial
     *
     * @param serial the action serial
     * @return the action
     */
    public BeaconAction getAction(@NonNull String serial) {
        // Returns null for an unknown serial or before any successful load.
        return this.actions.get(serial);
    }

    /**
     * Load all the actions from the database
     * and perform indexing
     *
     * @param db the database
     */
    public void load(@Nullable SQLiteDatabase db) {
        if (db == null) {
            Log.debug("BeaconActionDAO", "Database is null");
            return;
        }

        Cursor cur = null;
        // The map is emptied before querying, so a query that fails leaves it empty, and one that
        // fails partway keeps only the rows read before the error.
        this.actions.clear();

        try {
            cur = db.query(tableName, this.getColumns(), null, null, null, null, null);

            while (cur.moveToNext()) {
                BeaconAction.Fields fields = new BeaconAction.Fields();

                fields.serial = cur.getString(0);
                fields.message = cur.getString(1);
                // A null URL is turned into an empty string by the BeaconAction constructor.
                fields.deeplinkUrl = cur.getString(2);
                fields.timeStart = cur.isNull(3) ? null : DateUtil.parseUtcDateTime(cur.getString(3));
                // Stored in seconds, e.g. 30 becomes 30000 ms.
                fields.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(cur.getLong(13));
                fields.timeStop = cur.isNull(4) ? null : DateUtil.parseUtcDateTime(cur.getString(4));
                fields.description = cur.getString(16);

                // A NULL or zero flag reads as false, any other number as true.
                boolean isTriggeringDeparture = !cur.isNull(5) && cur.getInt(5) != 0;
                boolean isTriggeringArrival = !cur.isNull(6) && cur.getInt(6) != 0;
                long triggerDwellTimeSeconds = cur.getLong(7);
                fields.minDwellTimeMillis = triggerDwellTimeSeconds * 1000;

                // Dwell time takes priority over departure, and departure over arrival; e.g.
                // linger 90 with both flags set gives DWELL with a 90000 ms minimum. If none
                // applies, triggerType stays null.
                if (triggerDwellTimeSeconds > 0) {
                    fields.triggerType = TriggerType.DWELL;
                } else if (isTriggeringDeparture) {
                    fields.triggerType = TriggerType.DEPARTURE;
                } else if (isTriggeringArrival) {
                    fields.triggerType = TriggerType.ARRIVAL;
                }
                fields.minRssi = cur.getInt(14);
                // The maximum RSSI column is read but not used
                cur.getInt(15);

                fields.fallbackDeeplinkUrl = cur.getString(8);
                fields.fallbackMessage = cur.getString(9);
                fields.backgroundModeEnabled = !cur.isNull(10) && cur.getInt(10) != 0;
                fields.inRange = !cur.isNull(11) && cur.getInt(11) != 0;
                fields.trackingFootFall = !cur.isNull(12) && cur.getInt(12) != 0;

                BeaconAction action = new BeaconAction(fields);
                // A later row with the same serial replaces an earlier one.
                this.actions.put(fields.serial, action);
            }
        } catch (SQLiteException e) {
            // The error is only logged; the map keeps whatever was loaded before it.
            Log.debugWithThrowable("BeaconActionDAO", "loadFromDatabase", e);
        } finally {
            DatabaseUtil.closeQuietly(cur);
        }
    }

}
