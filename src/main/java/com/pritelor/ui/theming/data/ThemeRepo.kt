package com.pritelor.ui.theming.data

import com.pritelor.ui.theming.data.local.ThemeCache
import com.pritelor.ui.theming.data.local.VersionHashPersistence
import com.pritelor.ui.theming.data.model.ThemeKey
import com.pritelor.ui.theming.data.remote.ThemeService
import com.pritelor.ui.theming.data.remote.ThemeServiceResult
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

/**
 * Repository responsible for retrieving and caching theme data.
 *
 * 1. It first loads the saved version hash from [VersionHashPersistence].
 * 2. Then it queries the remote [ThemeService] for theme data.
 * 3. If the fetch is successful:
 *    - The fetched theme values are cached in [ThemeCache].
 *    - The new version hash is saved using [VersionHashPersistence].
 *    - The new values are emitted.
 * 4. Otherwise it falls back to the cached values.
 * 5. Empty maps are filtered out, so nothing is emitted when no theme data is available.
 *
 * @property themeService Service used to fetch remote theme data.
 * @property themeCache Local cache for storing theme entries.
 * @property versionHashPersistence Persistent store for theme version hashes.
 */
open class ThemeRepo(
        private val themeService: ThemeService,
        private val themeCache: ThemeCache,
        private val versionHashPersistence: VersionHashPersistence
) {

    /**
     * Loads the theme values for a given feature.
     *
     * If the fetch succeeds, it updates the local cache and version hash;
     * otherwise cached values are emitted.
     *
     * @param feature The feature to load the theme for.
     * @return A [Maybe] that emits a map of [ThemeKey] to values, or nothing if unavailable.
     */
    open fun getTheme(feature: String): Maybe<Map<ThemeKey, String>> {
        // The fallback arguments below run when getTheme is called, not on subscription. The cache
        // is therefore read up front, even when the fetch later succeeds.
        return versionHashPersistence.loadVersion().toMaybe() // Get saved theme version hash
                .flatMap { hash -> themeService.fetchThemes(feature, hash.getOrNull()) } // Fetch remote themes
                .subscribeOn(Schedulers.io())
                .map { result ->
                    when (result) {
                        is ThemeServiceResult.Success -> {
                            // Values are stored before the hash, so a thrown save never leaves a
                            // new hash paired with old values.
                            themeCache.saveValues(result.themeValues) // Cache theme locally
                            versionHashPersistence.saveVersion(result.versionHash).blockingAwait() // Save new version hash
                            // An empty map is still cached and its hash saved, but the final
                            // filter drops it.
                            result.themeValues
                        }

                        else -> {
                            // Every result other than Success reads the cache for this feature
                            // instead.
                            themeCache.loadValues(feature) // Fall back to cached values
                        }
                    }
                }
                .onErrorReturnItem(themeCache.loadValues(feature)) // Fall back to cached values
                .switchIfEmpty(Maybe.just(themeCache.loadValues(feature))) // Fall back to cached values
                .filter { it.isNotEmpty() } // Only emit non-empty results
    }
}
