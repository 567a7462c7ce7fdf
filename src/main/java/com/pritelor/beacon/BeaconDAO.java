/*
 * Loads the beacon_device table into a map keyed by serial and answers lookups by serial or by
 * original serial. Rows are first read into a list and only then swapped into the map, so the
 * query runs without holding the lock. Each device built here receives the factory that created
 * this DAO.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Class to represent a beacon DAO
 */
public class BeaconDAO {

    private final Map<String, BeaconDevice> devices = new ConcurrentHashMap<>();
    private final BeaconDAOFactory factory;

    /**
     * BeaconDAOFactory.getBeaconDao builds one, passing itself in.
     */
    protected BeaconDAO(@NonNull BeaconDAOFactory factory) {
        this.factory = factory;
    }

    @NonNull
    private List<BeaconDevice> queryDevices(@NonNull SQLiteDatabase db,
                                            @NonNull String[] columns,
                                            @NonNull String table) {
        List<BeaconDevice> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query(table, columns, null, null, null, null, null);

            // Columns are read by position and must match the order from getColumns: serial,
            // major, minor, label, original serial.
            while (cursor.moveToNext()) {
                String serial = cursor.getString(0);
                String major = cursor.getString(1);
                String minor = cursor.getString(2);
                String label = cursor.getString(3);
                String originalSerial = cursor.getString(4);

                list.add(
                    new DefaultBeaconDevice(this.factory,
                                            serial,
                                            major,
                                            minor,
                                            label,
                                            originalSerial)
                );
            }
        } catch (SQLiteException e) {
            // On error the rows read so far are still returned, and load installs them as the full
            // set.
            Log.debugWithThrowable("BeaconDAO", "getBeaconDevicesFromCursor", e);
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }

        return list;
    }

    @NonNull
    private String[] getColumns() {
        // The original_serial entry is built by SqliteDB.selectFieldOrAlias from the table, the
        // column, "-1" and the alias; it stays the fifth column, which queryDevices reads at index
        // 4.
        return new String[]{
            "serial",
            "major",
            "minor",
            "label",
            SqliteDB.selectFieldOrAlias(
                "beacon_device",
                "original_serial",
                "-1",
                "original_serial"
            )
        };
    }

    public BeaconDevice findByOriginalSerial(String originalSerial) {
        // A linear scan over all devices; an argument that Util.isNotEmpty rejects, or no match,
        // gives null. When several devices share an original serial, whichever the map iteration
        // reaches first is returned.
        if (Util.isNotEmpty(originalSerial)) {
            for (Map.Entry<String, BeaconDevice> kv : this.devices.entrySet()) {
                BeaconDevice device = kv.getValue();

                if (originalSerial.equals(device.getOriginalSerial())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Get a beacon device by the serial. This might return <code>null</code>
     *
     * @param serial the serial
     * @return a {@link BeaconDevice} or <code>null</code>
     */
    public BeaconDevice getBySerial(String serial) {
        // Null for an unknown serial or before load.
        return this.devices.get(serial);
    }

    /**
     * Load all the beacon devices from the database
     * and perform indexing
     *
     * @param db the database
     */
    public void load(@Nullable SQLiteDatabase db) {
        if (db == null) {
            Log.debug("BeaconDAO", "Database is null");
            return;
        }

        // The query finishes before the map is touched, so the map is only empty during the short
        // clear-and-refill below.
        List<BeaconDevice> beacons = this.queryDevices(
            db,
            this.getColumns(),
            "beacon_device"
        );

        // Locking on the map keeps two loads from interleaving their clear and put steps;
        // getBySerial and findByOriginalSerial read without the lock and may see the map
        // mid-refill.
        synchronized (this.devices) {
            this.devices.clear();
            for (BeaconDevice device : beacons) {
                // Keyed by each device's own serial; with duplicates, the last row wins.
                this.devices.put(device.getSerial(), device);
            }
        }
    }

}
