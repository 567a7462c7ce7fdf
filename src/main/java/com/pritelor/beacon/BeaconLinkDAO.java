/*
 * Keeps an in-memory map from device serial to the serials of its linked actions, rebuilt from the
 * beacon_link table by load and read by getActions. getActions turns serials into actions through
 * the factory's action DAO at call time. load builds a complete new map first and only then swaps
 * its content into the shared map, so a failed query or a null database leaves the previous links
 * in place.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * The links between beacon devices and beacon actions (table beacon_link), loaded from the
 * schedule database.
 */
public class BeaconLinkDAO {

    private static final String TABLE_NAME = "beacon_link";

    /**
     * Device serial to action serials; a concurrent map so getActions can read while load replaces
     * entries.
     */
    private final Map<String, Set<String>> actionSerialsByDevice = new ConcurrentHashMap<>();
    private final BeaconDAOFactory factory;

    protected BeaconLinkDAO(@NonNull BeaconDAOFactory factory) {
        this.factory = factory;
    }

    /**
     * The actions linked to a device; actions that are not loaded are left out.
     */
    @NonNull
    public Set<BeaconAction> getActions(@NonNull String deviceSerial) {
        // An unknown device yields the immutable empty set; otherwise a new HashSet is built on
        // each call.
        Set<String> actionSerials = this.actionSerialsByDevice.get(deviceSerial);
        if (actionSerials == null) {
            return Collections.emptySet();
        }
        Set<BeaconAction> actions = new HashSet<>();
        BeaconActionDAO actionDAO = this.factory.getBeaconActionDao();
        for (String actionSerial : actionSerials) {
            BeaconAction action = actionDAO.getAction(actionSerial);
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    public void load(@Nullable SQLiteDatabase db) {
        if (db == null) {
            Log.debug("BeaconLinkDAO", "Database is null");
            return;
        }

        Map<String, Set<String>> links = new ConcurrentHashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{"beacon_device_serial", "beacon_action_serial"},
                null, null, null, null, null);
            while (cursor.moveToNext()) {
                String deviceSerial = cursor.getString(0);
                String actionSerial = cursor.getString(1);
                // Rows missing either serial are skipped, and a repeated device and action pair
                // collapses in the set.
                if (deviceSerial == null || actionSerial == null) {
                    continue;
                }
                Set<String> serials = links.get(deviceSerial);
                if (serials == null) {
                    serials = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    links.put(deviceSerial, serials);
                }
                serials.add(actionSerial);
            }
        } catch (SQLiteException e) {
            Log.debugWithThrowable("BeaconLinkDAO", "load", e);
            return;
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }

        // Example: old links {A:{x}, B:{y}} and loaded {A:{z}, C:{w}}; putAll gives A:{z}, B:{y},
        // C:{w}, and retainAll drops B, leaving exactly the loaded links. An empty table clears
        // every entry.
        synchronized (this.actionSerialsByDevice) {
            this.actionSerialsByDevice.putAll(links);
            this.actionSerialsByDevice.keySet().retainAll(links.keySet());
        }
    }
}
