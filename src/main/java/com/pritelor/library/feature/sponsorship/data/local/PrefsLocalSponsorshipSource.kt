/*
 * Stores a single SponsorshipData as JSON under one key in a private preferences file named
 * "sponsorships", using Gson in both directions. Both load and save switch to the IO dispatcher,
 * so callers can use them from the main thread.
 */
package com.pritelor.library.feature.sponsorship.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the sponsorships as JSON in their own shared preferences.
 */
open class PrefsLocalSponsorshipSource(
    protected val preferences: SharedPreferences =
        Controller.appContext.getSharedPreferences("sponsorships", Context.MODE_PRIVATE),
    protected val gson: Gson = Gson()
) : LocalSponsorshipSource {

    override suspend fun load(): SponsorshipData = withContext(Dispatchers.IO) {
        val json = preferences.getString(KEY, null)
        try {
            // If nothing was saved, the string is null, and the load falls through to the empty
            // SponsorshipData below.
            json?.let { gson.fromJson(it, SponsorshipData::class.java) }
        } catch (e: JsonParseException) {
            // A string Gson cannot parse is logged and treated as if nothing had been saved,
            // instead of failing the load.
            Log.verbose("PrefsLocalSponsorshipSource", "Dropping unreadable sponsorships: ${e.message}")
            null
        } ?: SponsorshipData()
    }

    override suspend fun save(data: SponsorshipData) = withContext(Dispatchers.IO) {
        // apply writes to disk in the background, and a later load in the same process already
        // sees the new value.
        preferences.edit().putString(KEY, gson.toJson(data)).apply()
    }

    companion object {
        private const val KEY = "sponsorship_data"
    }
}
