/*
 * Runs a database update for the app's cluster group and turns its progress into one stream of
 * states. The update flow and the shared observed state are merged and de-duplicated. Errors
 * become error states, and a completed state is checked by opening the database. Without a cluster
 * group or the list permission, it emits a single skipped state.
 */
package com.pritelor.database.attendee

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseUpdateUseCase
import com.pritelor.database.error.RequiredDatabaseNotFoundError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile

class AttendeeDatabaseSyncUseCase(
  private val databaseManager: DatabaseManager,
  private val databaseUpdateUseCase: DatabaseUpdateUseCase,
  private val appInfoProvider: AppInfoProvider,
  private val hasAttendeeListPermission: () -> Boolean,
) {

  fun syncDatabase(): Flow<DatabaseUpdateUseCase.State> = flow {
    val clusterGroup = appInfoProvider.createInfo().clusterGroup

    if (clusterGroup != null && hasAttendeeListPermission()) {
      // The update flow's onCompletion sets this flag, and takeWhile reads it on each observed
      // state, so the observed stream ends at its first emission after the update finishes.
      var completed = false
      emitAll(
        flow = merge(
          databaseUpdateUseCase.updateDatabase(
            DatabaseUpdateUseCase.Request(group = clusterGroup),
          ).onCompletion { completed = true },
          // Observed states are only relevant while the update is still running
          databaseUpdateUseCase.observeState().filterNotNull().takeWhile { !completed },
        )
          .distinctUntilChanged()
          .catch { throwable ->
            emit(DatabaseUpdateUseCase.State(error = throwable))
          }
          .map { state ->
            when {
              // A completion whose database cannot be opened is reported as a
              // RequiredDatabaseNotFoundError instead of as success.
              state.isCompleted && databaseManager.open(clusterGroup) == null -> {
                DatabaseUpdateUseCase.State(
                  error = RequiredDatabaseNotFoundError(),
                )
              }
              else -> state
            }
          },
      )
    } else {
      emit(DatabaseUpdateUseCase.State(skipped = true))
    }
  }
}
