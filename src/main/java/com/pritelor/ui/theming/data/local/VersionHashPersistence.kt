/*
 * Contract for saving one version string and loading it asynchronously; the loaded value may be
 * absent.
 */
package com.pritelor.ui.theming.data.local

import io.reactivex.Completable
import io.reactivex.Single
import kotlin.Result

interface VersionHashPersistence {
  fun saveVersion(version: String): Completable

  fun loadVersion(): Single<Result<String?>>
}
