/*
 * Copies a bundled database asset into DatabaseManager for one group and streams progress. It
 * lists the assets' databases folder and takes the first file whose name before the first dot
 * equals the group. It wraps that file's stream in a ProgressSource and submits it as a
 * full-database update. The manager's progress is forwarded to the caller.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.database.schedule

import android.content.res.AssetManager
import com.pritelor.core.io.INDETERMINATE
import com.pritelor.core.io.Progress
import com.pritelor.core.io.ProgressSource
import com.pritelor.database.data.DatabaseManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source

class ScheduleDatabaseAssetUseCase(
  private val assetManager: AssetManager,
  private val databaseManager: DatabaseManager
) {
  suspend fun copyAsset(group: String): Flow<Progress> = flow {
    runCatching {
        val rawFiles = assetManager.list("databases") ?: return@flow
        rawFiles.forEach {
          // For example, a file named "abc.db.gz" gives "abc".
          val rawGroup = it.substringBefore(".")
          if (group == rawGroup) {
            emit(INDETERMINATE)
            val fileStream = assetManager.open("databases/$it")
            val source = fileStream.source()
              .buffer()
            val progressSource = ProgressSource(source, -1L)
            val update =
              DatabaseManager.Update.FullDatabase(progressSource, group, ScheduleDbVersion(0L))
            databaseManager.submit(update)
              .catch { emit(INDETERMINATE) }
              .collect(this)
            // Stops after the first match, so later files with the same prefix are ignored.
            return@flow
          }
        }
      }
      .onFailure {
        // No-op
      }
  }
}
