/*
 * Records beacon-based indoor position samples in the FootFallTracking table and uploads them in
 * batches. Each new sample gets a random uuid and is inserted on a background thread by
 * saveInBackground(). upload() is throttled through the static lastUploadTime and a network check.
 * It reads every row oldest first through getAll(), posts them as a JSON array, and on a "success"
 * reply deletes the sent rows except the five newest. deleteOldRecords() trims the table to the
 * five newest rows regardless of upload state.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.os.Build;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object retains the last set of footfall tracking records.
 */
public class FootFallTracking extends UserDataBase
{
    /**
     * Records are kept locally and uploaded in batches. uuid identifies a row and decides which
     * rows deleteUploadedRecords removes.
     */
    private String uuid;
    /**
     * Epoch milliseconds. A row whose stored timestamp cannot be parsed reads back as -1.
     */
    private long timestamp;
    private double latitude;
    private double longitude;
    /**
     * Sent in the upload payload under the key "accuracy".
     */
    private int rssi;
    private int level;
    /**
     * New samples take this from Model.getAppSubtitle(), not from the event code the feedback
     * tables use. Rows read back keep their stored pid column.
     */
    private String pid;
    private String beaconMajor;

    /**
     * Shared by all uploads and held only in memory, so it restarts at 0 in each process. Starting
     * at 0 makes elapsed on the first check equal the whole current epoch time, which passes any
     * shorter interval.
     */
    private static long lastUploadTime = 0;

    /**
     * Trivial constructor
     */
    public FootFallTracking(double latitude, double longitude, int level, int rssi, String beaconMajor, long timestamp) {
        // A fresh random uuid per sample is the key deleteUploadedRecords and deleteOldRecords use
        // to pick rows.
        this.uuid = UUID.randomUUID().toString();
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        this.rssi = rssi;
        this.beaconMajor = beaconMajor;
        this.timestamp = timestamp;
        this.pid = Model.getAppSubtitle();
    }

    /**
     * for creating from a stored record
     *
     * @param cursor positioned on a FootFallTracking row
     */
    public FootFallTracking(Cursor cursor)
    {
        // If any column is missing or unreadable, the exception is only logged. Fields assigned
        // before the failure keep their values and the rest stay at Java defaults (null or 0).
        try {
            this.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
            this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
            this.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
            this.rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
            this.beaconMajor = cursor.getString(cursor.getColumnIndexOrThrow("beacon_major"));
            Date timeStamp = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            this.timestamp = timeStamp == null ? -1 : timeStamp.getTime();
            this.pid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
        }catch (Exception ex){
            Log.verbose("FootFallTracking","Error in FootFallTracking constructor");
        }
    }

    /**
     * @return is this enabled?
     */
    public static boolean isTrackingEnabled()
    {
        return CONFIG.isIndoorFootfallTrackingEnabled();
    }

    /**
     * Insert record
     */
    private void insertRecord(){

        //add new node
        ContentValues v = new ContentValues();
        v.put("uuid", getUuid());
        v.put("lat", getLatitude());
        v.put("lng", getLongitude());
        v.put("level", getLevel());
        v.put("rssi", getRssi());
        v.put("beacon_major", getBeaconMajor());
        // Milliseconds become a UTC datetime string here, and the cursor constructor parses it
        // back with DateUtil.parseUtcDateTime.
        v.put("timestamp", DateUtil.DateBuilder.of(new Date(getTimestamp())).toUtcDateTime());
        v.put("pid", getPid());

        // insert value
        getUserDatabase ().insert("FootFallTracking", null, v);
    }

    /**
     * @return true if connected and the upload interval has passed since the last upload
     */
    private static boolean shouldUpload()
    {
        boolean isConnected = NetworkUtil.isNetworkAvailable();
        if(!isConnected)
        {
            return false;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - lastUploadTime;

        // The comparison is strict. With a sync delay of 60 s the interval is 60,000 ms, so a
        // check exactly 60,000 ms after the last upload returns false and one at 60,001 ms returns
        // true.
        if(elapsed > getUploadIntervalMs())
        {
            // Set new interval
            lastUploadTime = now;
            return true;
        }
        return false;
    }



    /**
     * Upload the stored tracking records
     */
    public static void upload()
    {
        if(!shouldUpload())
        {
            return;
        }

        // Every stored row is sent, including the five kept by the previous deleteUploadedRecords,
        // so those five go out again.
        List<FootFallTracking> records = getAll();
        // An empty table still uses up the interval, because shouldUpload has already reset the
        // timer.
        if(records.isEmpty())
        {
            return;
        }

        JSONArray array = new JSONArray();
        for(FootFallTracking location : records)
        {
            try
            {
                JSONObject locationObject = new JSONObject();
                locationObject.put("beacon_major", location.getBeaconMajor());
                // Sent as a raw epoch-millisecond number, not as the UTC string stored in the
                // table.
                locationObject.put("lastUpdated", location.getTimestamp());
                locationObject.put("latitude", location.getLatitude());
                locationObject.put("longitude", location.getLongitude());
                locationObject.put("pid", location.getPid());
                // cid and name (Build.MODEL, the device model) are the same for every record in a
                // batch.
                locationObject.put("cid", Model.getAppTitle(Controller.getAppContext()));
                locationObject.put("level", location.getLevel());
                locationObject.put("uuid", location.getUuid());
                locationObject.put("accuracy", location.getRssi());
                locationObject.put("name", Build.MODEL);

                array.put(locationObject);
            }
            catch(JSONException jEx)
            {
                Log.debug("FootFallTracking","Error while writing FootFallTracking JSON Array");
            }
        }
        String url = CONFIG.getIndoorFootfallTrackUrl();
        ApiRequest request = ApiRequest.create(Controller.getAppContext(), url);
        request.withJsonArray(array);
        request.onJsonObject(new ApiRequest.JsonObjectRequestListener()
        {
            @Override
            public void onResult(boolean b, ApiRequest apiRequest, JSONObject jsonObject)
            {
                // has been sent to the endpoint successfully
                if(b && jsonObject != null)
                {
                    // A missing status field defaults to "error", so rows are deleted only when
                    // the request succeeded, the body is non-null and status is exactly "success".
                    String status = jsonObject.optString("status", "error");
                    if(status.equals("success"))
                    {
                        // Delete the uploaded tracking data, only retain last 5
                        deleteUploadedRecords(records);
                    }
                }
            }
        });
        // schedule() only queues the request, so upload() returns before the callback runs, and
        // the callback works on the records captured above.
        request.schedule();
    }


    /**
     * DELETE FROM FootFallTracking
     * WHERE uuid NOT IN (
     *   SELECT uuid
     *   FROM (
     *     SELECT uuid
     *     FROM FootFallTracking
     *     ORDER BY timestamp DESC
     *     LIMIT 5
     *   )
     * );
     */
    public static void deleteOldRecords()
    {
        // Keeps only the five rows with the newest timestamp across all pids. With five or fewer
        // rows nothing is deleted.
        SQLiteDatabase ts = getUserDatabase ();
        ts.execSQL("DELETE FROM FootFallTracking WHERE uuid NOT IN (" +
                "  SELECT uuid" +
                "  FROM (" +
                "    SELECT uuid" +
                "    FROM FootFallTracking" +
                "    ORDER BY timestamp DESC" +
                "    LIMIT 5" +
                "  )" +
                ");"
        );
    }

    /**
     * Deletes the given records, except those among the five newest rows.
     *
     * @param sent records that were part of the uploaded batch
     */
    private static void deleteUploadedRecords(List<FootFallTracking> sent)
    {
        SQLiteDatabase ts = getUserDatabase ();
        // All per-uuid deletes commit together. An exception before setTransactionSuccessful rolls
        // every one of them back.
        ts.beginTransaction();
        try {
            for (FootFallTracking record : sent) {
                // Rows inserted after getAll are not in sent, so they survive. For example, with 8
                // sent rows and 2 newer arrivals, the five newest are the 2 new rows and the 3
                // newest sent ones, so only the 5 oldest sent rows are removed.
                ts.execSQL("DELETE FROM FootFallTracking WHERE uuid = ? AND uuid NOT IN (" +
                        "  SELECT uuid" +
                        "  FROM (" +
                        "    SELECT uuid" +
                        "    FROM FootFallTracking" +
                        "    ORDER BY timestamp DESC" +
                        "    LIMIT 5" +
                        "  )" +
                        ");", new Object[] { record.getUuid() });
            }
            ts.setTransactionSuccessful();
        } finally {
            ts.endTransaction();
        }
    }

    /**
     *
     * @return list of all footfall tracking records
     */
    public static List<FootFallTracking> getAll ()
    {
        List<FootFallTracking> tracking;
        SQLiteDatabase db = getUserDatabase ();

        // oldest first
        Cursor c = db.query (
                "FootFallTracking",
                getColumns (),
                null,
                null,
                null,
                null,
                "timestamp ASC"
                            );

        // Sizing the list from getCount only avoids regrowing it. Rows are still added one by one
        // below.
        tracking = new ArrayList<FootFallTracking> (c.getCount ());

        while (c.moveToNext ())
        {

            // Each row goes through the cursor constructor, which looks up columns by name, so the
            // order of getColumns does not matter.
            tracking.add (new FootFallTracking (c));
        }
        c.close ();

        return tracking;

    }

    /**
     * @return database columns for this component
     */
    public static String[] getColumns()
    {
        return new String[] {
                "uuid",
                "lat",
                "lng",
                "level",
                "rssi",
                "beacon_major",
                "timestamp",
                "pid"
        };
    }

    /**
     * Get the upload interval in milli seconds
     *
     * @return value
     */
    private static long getUploadIntervalMs()
    {
        // Casting to long before multiplying keeps a large delay in seconds from overflowing int
        // arithmetic.
        long millis = ((long)CONFIG.getIndoorFootfallTrackSyncDelay())*1000;
        return millis;
    }

    /**
     * Saves this location in the background.
     */
    public void saveInBackground ()
    {
        // The insert runs later on a ThreadManager thread, so the row may not exist yet when
        // getAll or upload runs right after this call.
        ThreadManager.getInstance ().execute (() -> {
            insertRecord();
        });
    }

    public String getBeaconMajor() {
        return beaconMajor;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLevel() {
        return level;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "FootFallTracking{" +
                "mPid='" + pid + '\'' +
                ", mTimestamp=" + timestamp +
                ", mBeaconMajor='" + beaconMajor + '\'' +
                ", mRssi=" + rssi +
                ", mLevel=" + level +
                ", mLong=" + longitude +
                ", mLat=" + latitude +
                ", mUUID='" + uuid + '\'' +
                '}';
    }

    public String getPid() {
        return pid;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }
}
