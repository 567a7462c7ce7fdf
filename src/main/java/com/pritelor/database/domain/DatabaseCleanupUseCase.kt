package com.pritelor.database.domain

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.DatabaseManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Use case for cleaning up databases that are no longer needed.
 */
class DatabaseCleanupUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider,
    private val config: Config,
    private val now: () -> Long
) {
    /**
     * Clean up databases that are older than the configured retention period.
     *
     * @param duration Only clean up databases older than this duration.
     */
    fun cleanUpDatabases(duration: Duration = config.retention) {
        // Runs in scope, so this call returns before cleanup finishes.
        scope.launch {
            val groupId = appInfoProvider.createInfo().eventCode
            // Cutoff timestamp, e.g. now() = 10,000,000 ms with a one-hour duration gives
            // 6,400,000 ms.
            val date = now() - duration.toMillis()
            databaseManager.cleanUpGroups(groupId, date)
        }
    }
}
