package com.pritelor.core.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores the attendee's favorites (sessions, exhibitors, venues, attendees) in the user database,
 * one table per object type, keyed by the object's serial and the event's product id.
 * <p>
 * The sync state says where a change comes from: 0 is a local change still to be synchronised,
 * 1 a value confirmed by the favorites sync and 2 one confirmed by the external (registration)
 * sync. A favorite's value is its ranking ("active"); 0 means not a favorite.
 */
public class FavoriteManager {

    private static final int LOCAL_CHANGE = 0;
    private static final int SYNCHRONISED = 1;
    private static final int SYNCHRONISED_EXT = 2;

    /**
     * Saves the favorite's value for its object, recording where the change comes from.
     *
     * @param favorite  the object, its value (position) and the time of the change (now when null)
     * @param syncState 0 local change, 1 synchronised, 2 synchronised by the external sync
     * @param timestamp the change's time as stored text; the favorite's date (or now) when null
     */
    public void saveFavorite(SyncFavorite<? extends DataObject> favorite, int syncState, String timestamp) {
        DataObject item = favorite.item;
        String table = tableFor(item);
        if (table == null) {
            return;
        }
        String time = timestamp != null ? timestamp
            : DateUtil.formatUtcDateTime(favorite.favoriteDate != null ? favorite.favoriteDate : new Date());
        upsert(table, item, favorite.position, syncState, time);
    }

    /**
     * Saves the favorites in one transaction.
     */
    public void saveFavorites(Collection<? extends SyncFavorite<? extends DataObject>> favorites, int syncState,
                              String timestamp) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        db.beginTransaction();
        try {
            for (SyncFavorite<? extends DataObject> favorite : favorites) {
                saveFavorite(favorite, syncState, timestamp);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the favorite on a background thread.
     */
    public void enqueue(SyncFavorite<? extends DataObject> favorite, int syncState, String timestamp) {
        ThreadManager.getInstance().runInBackground(() -> saveFavorite(favorite, syncState, timestamp));
    }

    /**
     * Updates the favorite's value; a favorite not stored yet is added. The change is posted on the bus.
     */
    public void updateFavorite(SyncFavorite<? extends DataObject> favorite, int syncState, String timestamp) {
        saveFavorite(favorite, syncState, timestamp);
        BusProvider.post(new FavoriteChange(favorite.position > 0 ? FavoriteStatus.FAVORITED
            : FavoriteStatus.NOT_FAVORITED, favorite.item));
    }

    /**
     * Saves a value that came from the favorites sync.
     */
    public void saveSyncFavorite(SyncFavorite<? extends DataObject> favorite, int syncState, String timestamp) {
        saveFavorite(favorite, syncState, timestamp);
    }

    /**
     * Adds or updates an attendee favorite as a local change.
     *
     * @param serial the attendee's serial
     * @param type   the kind of bookmark; the attendee table keeps one kind, so it is not stored
     * @param active the ranking, 0 for none
     * @param data   the time of the change as stored text; now when null
     * @param flags  bookmark flags; the attendee table has no column for them
     */
    public void addFavorite(long serial, int type, int active, String data, int flags) {
        upsert("AttendeeFavorites", new Attendee(serial), active, LOCAL_CHANGE,
            data != null ? data : DateUtil.formatUtcDateTime(new Date()));
    }

    /**
     * Saves an attendee favorite that came from a sync.
     *
     * @param localActive the value stored locally before this sync
     */
    public void saveAttendeeFavorite(long serial, int localActive, int active, String timestamp, int syncState) {
        upsert("AttendeeFavorites", new Attendee(serial), active, syncState, timestamp);
    }

    /**
     * The object's serial on the server (its original serial), or null when it has none.
     */
    public String getOriginalSerial(FavoriteSyncApi.FavoriteObjectType type, long serial) {
        DataObject item = createObject(type, serial);
        if (item == null) {
            return null;
        }
        String original = item.getOriginalSerial();
        return TextUtils.isEmpty(original) ? null : original;
    }

    /**
     * The local serial of the object with the server's serial, or -1 when there is none.
     */
    public long getSerialByOriginal(FavoriteSyncApi.FavoriteObjectType type, String originalSerial) {
        switch (type) {
            case event:
                return DataObject.findSerialInTable("event", originalSerial);
            case venue:
                return DataObject.findSerialInTable("venue", originalSerial);
            case attendee:
                return DataObject.findSerialInTable("attendee", originalSerial);
            case index:
                return DataObject.findSerialInTable("event_type", originalSerial);
            default:
                return -1;
        }
    }

    private static DataObject createObject(FavoriteSyncApi.FavoriteObjectType type, long serial) {
        switch (type) {
            case event:
                return new Event(serial);
            case venue:
                return new Venue(serial);
            case attendee:
                return new Attendee(serial);
            case index:
                return new Index(serial);
            default:
                return null;
        }
    }

    private static String tableFor(DataObject item) {
        if (item instanceof Event) {
            return "EventFavorites";
        } else if (item instanceof Index) {
            return "IndexFavorites";
        } else if (item instanceof Venue) {
            return "VenueFavorites";
        } else if (item instanceof Attendee) {
            return "AttendeeFavorites";
        }
        return null;
    }

    /**
     * The venue table spells its external sync column without the underscore.
     */
    private static String externalSyncColumn(String table) {
        return "VenueFavorites".equals(table) ? "synchronisedext" : "synchronised_ext";
    }

    private static void upsert(String table, DataObject item, int active, int syncState, String timestamp) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        String serial = Long.toString(item.getSerial());
        String pid = getProductId();

        ContentValues values = new ContentValues();
        values.put("active", active);
        values.put("timestamp", timestamp);
        switch (syncState) {
            case SYNCHRONISED:
                values.put("synchronised", 1);
                break;
            case SYNCHRONISED_EXT:
                values.put(externalSyncColumn(table), 1);
                break;
            default:
                // A local change is reported by both syncs.
                values.put("synchronised", 0);
                values.put(externalSyncColumn(table), 0);
        }

        int updated = db.update(table, values, "serial = ? AND pid = ?", new String[]{serial, pid});
        if (updated == 0) {
            values.put("serial", serial);
            values.put("pid", pid);
            if ("IndexFavorites".equals(table) || "VenueFavorites".equals(table)) {
                values.put("name", item.name());
            }
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static String getProductId() {
        String pid = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }
}
