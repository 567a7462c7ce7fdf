/*
 * Runs the startup of a schedule database for a group as one Flow of State values, which always
 * begins with Loading. openDatabase picks one path: a network update when an access request is
 * given, first-run setup when no database opens, Skipped when the open database's name equals the
 * group, and NoDatabaseAvailable otherwise. First-run setup runs the legacy migration, then copies
 * the bundled asset, and calls the remote update only if neither leaves a database that opens.
 * Each helper emits into the collector passed down from the flow builder.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.database.schedule

import com.pritelor.core.io.Progress
import com.pritelor.core.network.NetworkAccess
import com.pritelor.database.data.DatabaseLegacyMigration
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class ScheduleDatabaseStartupUseCase(
    private val databaseManager: DatabaseManager,
    private val migration: DatabaseLegacyMigration,
    private val databaseAssetUseCase: ScheduleDatabaseAssetUseCase,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase
) {

    data class Request(
        val group: String,
        val accessRequest: NetworkAccess.Request?
    )

    sealed class State {

        /**
         * The object states print only their class name, such as "Skipped".
         */
        override fun toString(): String = this::class.simpleName ?: super.toString()

        object Loading : State()

        object NoDatabaseAvailable : State()

        object Completed : State()

        object Skipped : State()

        data class Error(val reason: Throwable) : State()

        data class NetworkAccessFailure(val error: NetworkAccess.Result.Error) : State()

        data class Downloading(val progress: Progress) : State()

    }

    fun openDatabase(request: Request): Flow<State> = flow {
        emit(State.Loading)

        val database = databaseManager.open(request.group)

        when {

            // use case has requested an update
            request.accessRequest != null -> remote(this, request.group, request.accessRequest)

            // use asset db for first run
            database == null -> loadDatabase(this, request)

            // nothing to do if db name matches request
            database.name == request.group -> emit(State.Skipped)

            // other cases include no update but also current db and name mismatch = no db available
            else -> emit(State.NoDatabaseAvailable)
        }

    }

    private suspend fun loadDatabase(
        collector: FlowCollector<State>,
        request: Request
    ) {

        migration.run()

        // The migration may already have produced a database for this group, so asset copying is
        // not needed.
        if (databaseManager.open(request.group) != null) {
            collector.emit(State.Completed)
            return
        }

        val group = request.group
        if (loadAssetDatabase(collector, group)) {
            collector.emit(State.Completed)
        } else {
            // Only reached from openDatabase when accessRequest is null, so remote is called with
            // a null network request here.
            remote(collector, group, request.accessRequest)
        }

    }

    private suspend fun loadAssetDatabase(
        collector: FlowCollector<State>,
        group: String
    ): Boolean {

        // A failed copy becomes an Error state but does not end the method; the open check below
        // still decides the result.
        databaseAssetUseCase.copyAsset(group)
            .map { State.Downloading(it) }
            .catch { collector.emit(State.Error(it)) }
            .collect(collector)

        // An open that throws counts as no database, so loadDatabase falls back to remote.
        return try {
            databaseManager.open(group) != null
        } catch (error: Throwable) {
            false
        }
    }

    private suspend fun remote(
        collector: FlowCollector<State>,
        group: String,
        request: NetworkAccess.Request?
    ) {

        val updateRequest = DatabaseUpdateUseCase.Request(group, request, true)

        databaseUpdateUseCase.updateDatabase(updateRequest)
            .map { state ->
                when {
                    // The checks run in this order, so a state with both an error and isCompleted
                    // set maps to Error.
                    state.error != null -> State.Error(state.error)
                    state.isDownloading -> State.Downloading(state.progress)
                    state.isCompleted -> State.Completed
                    state.isSkipped -> State.Skipped
                    state.networkError != null -> State.NetworkAccessFailure(state.networkError)
                    else -> State.Loading
                }
            }
            .map { state ->
                when {
                    // A completed update that still leaves nothing to open for the group is
                    // reported as NoDatabaseAvailable.
                    state == State.Completed && databaseManager.open(group) == null -> {
                        State.NoDatabaseAvailable
                    }
                    else -> {
                        state
                    }
                }
            }
            .catch { emit(State.Error(it)) }
            .collect(collector)

    }

}
