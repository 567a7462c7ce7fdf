/*
 * Tracks which venues are in range and when each beacon action last fired. Footfall actions add or
 * remove their venue from a set and post a bus event. Triggers are kept in a map and also appended
 * to a preferences string set under a key that includes the scope. initialize must run first to
 * set the scope and rebuild the map; canTrigger then enforces each action's frequency against the
 * clock.
 */
package com.pritelor.beacon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.OnInRangeBeaconActionsChanged;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Beacon helper to keep track of in range for
 * venues
 */
public class BeaconHelper {

    private final PrefsGlobal prefs;
    /**
     * Source of the current time; the one-argument constructor uses new Date, the system time.
     */
    private final Function0<Date> clock;
    /**
     * Serial to last trigger time in milliseconds, filled by initialize and recordTrigger.
     */
    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();
    /**
     * A synchronized set; iterating it still needs the set's lock, which getVenuesInRange takes.
     */
    private final Set<Venue> venuesInRange = Collections.synchronizedSet(new HashSet<Venue>());

    private String scope;

    public BeaconHelper(@NonNull PrefsGlobal prefs) {
        this(
            prefs,
            Date::new
        );
    }

    public BeaconHelper(@NonNull PrefsGlobal prefs,
                        @NonNull Function0<Date> clock) {
        this.prefs = prefs;
        this.clock = clock;
    }

    // Add or remove venue from range
    private void updateVenueRange(@NonNull BeaconAction action) {
        // getNav falls back to the fallback URL and returns null when both are empty; without a
        // venue nothing changes and no event is posted.
        Nav nav = action.getNav();

        if (nav != null) {
            Venue venue = nav.getVenue();

            if (venue != null) {
                switch (action.getTriggerType()) {
                    case ARRIVAL:
                    case DWELL:
                        // Arrival and dwell both mark the venue in range; adding a venue already
                        // present changes nothing, though the event is still posted.
                        this.venuesInRange.add(venue);
                        break;
                    case DEPARTURE:
                        this.venuesInRange.remove(venue);
                        break;
                }

                BusProvider.post(new OnInRangeBeaconActionsChanged());
            }
        }
    }

    // Check whether this beacon action may trigger, based on its last trigger time
    public boolean canTrigger(@Nullable BeaconAction action) {

        if (action == null) {
            return false;
        }
        // Example with a frequency of 60000 ms and a last trigger at 1000: at 50000 the gap is
        // 49000, so the result is false; at 61000 the gap is 60000, so it is true.
        long now = this.clock.invoke().getTime();
        Long lastTriggerTime = this.lastTriggerTimes.get(action.getSerial());
        boolean canTrigger = true;

        // An action never recorded can always trigger; once recorded, a frequency of zero or less
        // blocks it until clearTriggerTimes empties the map.
        if (lastTriggerTime != null) {
            long frequency = action.getTriggerFrequencyMillis();
            canTrigger = frequency > 0 && now - lastTriggerTime >= frequency;
        }

        return canTrigger;
    }

    // Clear all in range venues
    public void clearVenues() {
        this.venuesInRange.clear();
    }

    // Clear all last triggered times
    public void clearTriggerTimes() {
        // Only the map is cleared; entries stored in preferences remain, and initialize reads them
        // back.
        this.lastTriggerTimes.clear();
    }

    // Record in serialized format a trigger
    public synchronized void recordTrigger(@NonNull BeaconAction action) {
        String serial = action.getSerial();
        long now = this.clock.invoke().getTime();

        // Serialized as the serial, three underscores, then the time, e.g. "A1___1500".
        RangeTime rangeTime = new RangeTime(serial, now);
        String key = this.getPrefsKey();

        // Each trigger appends a new entry rather than replacing the serial's earlier one. The
        // method is synchronized so two triggers on this instance do not both read the same set
        // and lose an entry.
        Set<String> pending = this.prefs.getStringSet2(key, new HashSet<>());
        pending.add(rangeTime.serialize());
        this.prefs.putSecureStringSet(key, pending);

        this.lastTriggerTimes.put(action.getSerial(),
                                  now
        );
    }

    // Get count of venues in range
    public int getVenuesInRangeCount() {
        return this.venuesInRange.size();
    }

    // The preferences key
    @NonNull
    /* package */ String getPrefsKey() {
        // Per-scope key, so triggers stored under one scope are not read back for another.
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + this.scope;
    }

    // Get when the last beacon triggered
    public Map<String, Long> getLastTriggerTimes() {
        return this.lastTriggerTimes;
    }

    // Get venues we are in range of
    public List<Venue> getVenuesInRange() {
        synchronized (this.venuesInRange) {
            // Returns a copy taken under the set's lock, so callers can iterate it freely.
            return new ArrayList<>(this.venuesInRange);
        }
    }

    // Track the footfall
    public void trackFootfall(@Nullable BeaconAction action) {
        if (action != null && action.isInRange()) {
            this.updateVenueRange(action);
        }
    }

    /**
     * Load previously fired triggers
     */
    public void initialize(@NonNull String scope) {
        this.scope = scope;

        Set<String> pendingSet = this.prefs.getStringSet2(getPrefsKey(), new HashSet<>());
        for (String value : pendingSet) {
            RangeTime rangeTime = new RangeTime(value);
            // Entries that failed to parse have no serial and are skipped. When one serial has
            // several entries, the latest time wins.
            if (Util.isNotEmpty(rangeTime.serial)) {
                Long existing = this.lastTriggerTimes.get(rangeTime.serial);
                if (existing == null || existing < rangeTime.timeMillis) {
                    this.lastTriggerTimes.put(rangeTime.serial, rangeTime.timeMillis);
                }
            }
        }
    }

    // Construct range time from serialized data
    protected static class RangeTime {

        private String serial;
        private long timeMillis;

        public RangeTime(String serialized) {
            this.parse(serialized);
        }

        public RangeTime(String serial, long timeMillis) {
            this.serial = serial;
            this.timeMillis = timeMillis;
        }

        public void parse(String value) {
            if (Util.isNotEmpty(value)) {
                // Splitting on "___" must give exactly two parts; a value without it, or a serial
                // that itself contains it, leaves both fields unset.
                String[] parts = value.split("___");
                if (parts.length == 2) {
                    this.serial = parts[0];
                    try {
                        // If the time does not parse, the serial is already set and timeMillis
                        // stays 0.
                        this.timeMillis = Long.parseLong(parts[1]);
                    } catch (NumberFormatException ignore) {
                        Log.error("BeaconHelper", "Invalid time " + parts[1]);
                    }
                }
            }
        }

        public String serialize() {
            return this.serial + "___" + this.timeMillis;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || RangeTime.class != o.getClass()) {
                return false;
            }
            RangeTime rangeTime = (RangeTime) o;
            // Equal only when both time and serial match, with two null serials counting as equal.
            if (this.timeMillis != rangeTime.timeMillis) {
                return false;
            }
            //noinspection RedundantIfStatement
            if (this.serial != null
                ? !(this.serial.equals(rangeTime.serial))
                : rangeTime.serial != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = this.serial != null ? this.serial.hashCode() : 0;
            // Folds the 64-bit time into an int by XOR of its halves and mixes it with the serial
            // hash using 31, consistent with equals.
            result = 31 * result + (int) (this.timeMillis ^ (this.timeMillis >>> 32));
            return result;
        }

    }
}
