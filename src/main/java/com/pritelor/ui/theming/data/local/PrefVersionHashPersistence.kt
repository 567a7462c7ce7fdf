/*
 * Saves and reads one version string under a fixed preference key. The synchronous preference
 * calls are wrapped in Rx types, so the work runs only when something subscribes.
 */
package com.pritelor.ui.theming.data.local

import com.pritelor.core.model.PreferenceHelper
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.Result

private const val VERSION_PREFERENCES_KEY = "com.pritelor.ui.theming.data.version"

class PrefVersionHashPersistence(
  private val preferenceHelper: PreferenceHelper
) : VersionHashPersistence {
  override fun saveVersion(version: String): Completable =
    Completable.create { emitter ->
      preferenceHelper.syncPreference.putString2(VERSION_PREFERENCES_KEY, version)
      emitter.onComplete()
    }

  override fun loadVersion(): Single<Result<String?>> =
    Single.create { emitter ->
      val version: String? = preferenceHelper.syncPreference.getString2(VERSION_PREFERENCES_KEY, null)
      emitter.onSuccess(Result.success(version))
    }
}
