/*
 * Keeps the last seen language in a preference and reloads databases when it changes. The language
 * is checked once at construction and again on every configuration change. On the first check it
 * is only stored. When it differs from the stored one, a coroutine notes the current database's
 * name, removes all databases and requests that database again through DatabaseUpdateUseCase. The
 * new language is then stored.
 */
package com.pritelor.database.domain

import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.pritelor.database.data.DatabaseManager
import com.selbero.azimov.interfaces.Preference
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * A use case that handles locale changes. Will reload the current database on locale change.
 */
class DatabaseLocaleChangeUseCase(
    private val scope: CoroutineScope,
    private val globalPref: Preference,
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
) : ComponentCallbacks {

    init {
        applyLocale(Locale.getDefault().language)
    }

    private fun applyLocale(newLanguage: String) {
        // Null means no language has been stored yet, so there is nothing to compare against.
        val previousLanguage = globalPref.getString2(KEY_LOCALE, null)

        when {
            previousLanguage == null -> {
                globalPref.putString2(KEY_LOCALE, newLanguage)
            }

            // An unchanged language matches no branch, so a configuration change that keeps the
            // same language triggers no reload.
            newLanguage != previousLanguage -> {
                // This only launches the job, so the new language is stored before the reload
                // finishes.
                reloadDatabases()
                globalPref.putString2(KEY_LOCALE, newLanguage)
            }
        }
    }

    /**
     * Remove all databases and reload the current one (if there is one) for the new locale.
     */
    private fun reloadDatabases(): Job = scope.launch {
        // The name must be read before removeAll, because it is the only thing used to request the
        // database again.
        val digitalEdition = databaseManager.currentDatabase()?.name
        databaseManager.removeAll()

        // If there was no current database, all databases are removed and none is requested.
        digitalEdition?.let {
            // collect() runs the update flow to completion inside this job and discards what it
            // emits.
            databaseUpdateUseCase.updateDatabase(
                DatabaseUpdateUseCase.Request(it, null, true)
            ).collect()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the first locale in the list is compared with the stored language.
        applyLocale(newConfig.locales[0].language)
    }

    override fun onLowMemory() {
    }

    companion object {
        private const val KEY_LOCALE = "com.pritelor.database.locale"
    }
}
