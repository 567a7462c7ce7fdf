package com.pritelor.appdatabase

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.settings.Setting
import com.pritelor.core.util.toJSONObject
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

/**
 * Holds the settings of the active event from [AppInfoProvider] as JSON
 */
open class AppSettings(appInfoProvider: AppInfoProvider) {

  // Settings JSON of the active event
  private val subject: BehaviorSubject<JSONObject> = appInfoProvider
          .getInfoStream()
          .distinctUntilChanged { old, new -> old.event == new.event }
          .map { appInfo ->
            appInfo.event?.extra?.toJSONObject() ?: JSONObject()
          }
          .doOnNext {
            // clear the caches
            clearCaches()
          }
          .subscribeWith(BehaviorSubject.create<JSONObject>())

  /**
   * Searches for [keyToFind] recursively through nested objects
   */
  private fun findSetting(json: JSONObject, keyToFind: String): Setting.Result<String> {
    // This is the not-found result, returned when no key matches at any depth.
    val result: Setting.Result<String> = Setting.Result(keyToFind, dataSource, null, false)

    val keys = json.keys()

    while (keys.hasNext()) {
      val key = keys.next()
      val value = json[key]

      // The search is depth-first in key iteration order, so a nested match can be returned before
      // a later top-level key. Only JSONObject values are descended into. Arrays are not searched.
      if (key == keyToFind) {
        // toString turns numbers, booleans and nested objects into strings.
        return Setting.Result(key, dataSource, value.toString(), true)
      }

      if (value is JSONObject) {
        val otherResult = findSetting(value, keyToFind)
        if (otherResult.foundResult) {
          return otherResult
        }
      }
    }

    return result
  }

  /**
   * Returns a setting with the matching [keyToFind]
   */
  open fun getSetting(keyToFind: String): Setting.Result<String> {
    // This is null until the first app info arrives. An empty object, as when there is no event,
    // also gives not-found.
    val json = subject.value
    if (json != null) {
      val jsonObject = if (json.length() == 0) null else json
      if (jsonObject != null) {
        return findSetting(jsonObject, keyToFind)
      }
    }

    return Setting.Result(keyToFind, dataSource, null, false)
  }

  /**
   * Clear all caches
   */
  open fun clearCaches() {
    // clear attendee responses
    AttendeeApi.clearInstances()

    // prefs cache
    PrefsCache.getInstance().clear()
  }

  companion object {
    /**
     * The data source
     */
    private const val dataSource = "app_database"
  }
}
