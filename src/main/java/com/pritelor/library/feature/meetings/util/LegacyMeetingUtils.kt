package com.pritelor.library.feature.meetings.util

import android.net.Uri
import com.pritelor.core.util.query
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import com.selbero.azimov.services.ThreadManager
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import kotlin.io.use

/** Legacy utils to find and open meetings from their original serials. */
object LegacyMeetingUtils {
    /**
     * Find the meetings URI for the given original serial
     *
     * @param originalSerial the original serial
     */
    fun findMeetingUri(originalSerial: String): Uri? {
        // Selects meeting._id rows whose original_id equals the given serial.
        val query = SqlQuery.Builder().apply {
            setTable("meeting")
            setColumns(arrayOf("meeting._id"))
            appendWhereArgs(
                "original_id = ?",
                originalSerial,
            )
        }.build()
        // use closes the cursor on every path, including the early return below; only the first
        // row is read, and with no ORDER BY the pick among duplicates is unspecified.
        return UserData.getInstance().database.query(query).use { cursor ->
            if (cursor.moveToNext()) {
                Nav(Meeting(cursor.getLong(0))).toAndroidUri()
            } else {
                // Non-local return from findMeetingUri, allowed because use is inline.
                return null
            }
        }
    }
    
    /**
     * Open the meeting details for the given original serial
     *
     * @param originalSerial the original serial
     */
    fun openMeetingDetailsFromOriginalSerial(originalSerial: String) {
        // The lookup queries the database, so it runs in the background and ReplaceInfo is posted
        // from that thread.
        ThreadManager.getInstance().runInBackground {
            val nav = findMeetingUri(originalSerial)?.let { uri ->
                Nav(uri)
            }
            if (nav != null) {
                BusProvider.post(
                    ReplaceInfo(nav),
                )
            } else {
                // With no matching row nothing is posted and the tap has no visible effect.
                Log.info("LegacyMeetingUtils", "No meeting row found for original serial: $originalSerial")
            }
        }
    }
}
